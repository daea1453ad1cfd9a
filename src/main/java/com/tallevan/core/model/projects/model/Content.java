package com.tallevan.core.model.projects.model;

import androidx.annotation.Keep;

@Keep
public interface Content {
    OnScreenPosition getPosition();
}
