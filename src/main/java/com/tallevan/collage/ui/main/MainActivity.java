/*
 * Home screen where the user picks an image from the gallery, the camera or a background
 * collection, then checks it and opens the editor with it. Each button starts an activity for
 * result with its own request code: 101 for the gallery, 102 for the camera and 103 for
 * backgrounds. onActivityResult uses that code to decide where the uri lives: the result data, the
 * saved cameraUri field or a background_uri extra. An image must pass the media type check and
 * both size checks before its uri goes to EditActivity. On resume the screen may show a support
 * mail dialog, and it shows a permission rationale while write storage access is missing.
 */
package com.tallevan.collage.ui.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import c.c.a.a.m.d_2;

import com.tallevan.collage.CollageApplication;
import com.tallevan.collage.R;
import com.tallevan.collage.ViewIds;
import com.tallevan.collage.display.ActivityTransitions;
import com.tallevan.collage.display.CameraOutput;
import com.tallevan.collage.display.ImageSizeChecker;
import com.tallevan.collage.display.MediaUriChecker;
import com.tallevan.collage.display.PermissionDialogs;
import com.tallevan.collage.display.SupportMailDialog;
import com.tallevan.collage.ui.activity.BackgroundsActivity;
import com.tallevan.collage.ui.edit.activity.EditActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public final class MainActivity extends AppCompatActivity {

    /**
     * Target uri handed to the camera app. It stays Uri.EMPTY until launchCamera runs and is
     * restored from saved state after the activity is recreated.
     */
    private Uri cameraUri = Uri.EMPTY;
    private SharedPreferences prefs;
    /**
     * Lazily created map from view id to view, filled by findViewCached. It uses raw types, so int
     * ids are boxed as keys.
     */
    private HashMap viewCache;

    /**
     * Passes a display mode, the number 2, the update message string and a store value to the a_2
     * instance, then calls its no-argument a().
     */
    private final void showUpdateBanner() {
        c.c.a.a.a_2 updater = new c.c.a.a.a_2(this);
        updater.a(c.c.a.a.m.b_2.SNACKBAR);
        updater.a(Integer.valueOf(2));
        updater.a(R.string.update_available_message);
        updater.a(d_2.GOOGLE_PLAY);
        updater.a();
    }

    /**
     * If no installed app can handle an image capture intent, the camera button is set to GONE so
     * it takes no space in the layout.
     */
    private final void hideCameraIfUnavailable() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(this.getPackageManager()) == null) {
            AppCompatImageButton cameraButton = (AppCompatImageButton) this.findViewCached(ViewIds.btn_camera);
            cameraButton.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the two-line caption from the subscribe text and the tag, colours its last ten
     * characters, and makes both the text and the button open the profile page.
     */
    private final void setupInstagramLink() {
        String links = this.getString(R.string.subscribe_our_instagram) + "\n" + this.getString(R.string.instagram_tag);
        Spannable span = new SpannableString(links);
        ForegroundColorSpan color = new ForegroundColorSpan(Color.parseColor("#AFAFAF"));
        // Grey out the trailing tag
        span.setSpan(color, span.length() - 10, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        AppCompatTextView instagramText = (AppCompatTextView) this.findViewCached(ViewIds.text_instagram);
        instagramText.setText(span);
        AppCompatImageButton instagramButton = (AppCompatImageButton) this.findViewCached(ViewIds.btn_instagram);
        instagramButton.setOnClickListener(view -> openInstagram());
        // This looks up the same cached text view again, so both listeners sit on views taken from
        // one cache entry.
        instagramText = (AppCompatTextView) this.findViewCached(ViewIds.text_instagram);
        instagramText.setOnClickListener(view -> openInstagram());
    }

    /**
     * Creates a fresh output uri and stores it before capture starts. onActivityResult reads this
     * field for request code 102 and does not use the returned intent.
     */
    private final void launchCamera() {
        CameraOutput.CameraOutputFactory factory = CameraOutput.FACTORY;
        Context applicationContext = this.getApplicationContext();
        CameraOutput cameraOutput = factory.getInstance(applicationContext);
        this.cameraUri = cameraOutput.createImageUri(true);
        this.startActivityForResult((new Intent(MediaStore.ACTION_IMAGE_CAPTURE)).putExtra(MediaStore.EXTRA_OUTPUT, this.cameraUri), 102);
        ActivityTransitions.INSTANCE.animateOpen(this);
    }

    /**
     * The backgrounds screen returns its chosen image under the background_uri extra, which
     * onActivityResult reads for this request code.
     */
    private final void openBackgrounds() {
        Intent intent = new Intent(this, BackgroundsActivity.class);
        this.startActivityForResult(intent, 103);
        ActivityTransitions.INSTANCE.animateOpen(this);
    }

    /**
     * Opens a system chooser over apps that serve image content. The chosen uri comes back as the
     * result data under request code 101.
     */
    private final void pickFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        this.startActivityForResult(Intent.createChooser(intent, this.getString(R.string.select_image)), 101);
        ActivityTransitions.INSTANCE.animateOpen(this);
    }

    private final void openInstagram() {
        this.startActivity((new Intent(Intent.ACTION_VIEW)).setData(Uri.parse("http://instagram.com/example.profile")));
    }

    /**
     * The answer arrives in onRequestPermissionsResult, which finishes the activity on denial.
     */
    private final void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
    }

    /**
     * Shows the support mail dialog only when all three stored values allow it: the rate flag is
     * not disabled, fewer than 3 crashes are recorded, and at least 10 sharing attempts were
     * counted. For example, 12 attempts with 1 crash shows it, but 12 attempts with 3 crashes does
     * not. Missing keys read as false or 0.
     */
    private final void showRateDialogIfNeeded() {
        boolean rateDisabled = this.prefs.getBoolean("RateDialog.RATE_DISABLED", false);
        if (!rateDisabled) {
            int crashesAmount = this.prefs.getInt("PreferencesLabels.CRASH_AMOUNT", 0);
            if (crashesAmount < 3) {
                int attempts = this.prefs.getInt("com.tallevan.collage.ui.edit.fragment.EditFragment.SHARING_ATTEMPT", 0);
                if (attempts >= 10) {
                    SupportMailDialog dialog = new SupportMailDialog(
                            this, R.string.app_name, R.string.support_mail, R.string.mail_title);
                    dialog.show();
                }
            }
        }
    }

    /**
     * Formats the rationale text with the app name. Confirming the dialog then issues the
     * permission request.
     */
    @SuppressLint("StringFormatInvalid")
    private final void showStoragePermissionDialog() {
        PermissionDialogs dialogs = PermissionDialogs.INSTANCE;
        String message = this.getString(R.string.permission_request_write_storage, new Object[]{this.getString(R.string.app_name)});
        dialogs.showRationale(this, message, (dialog, which) -> requestStoragePermission());
    }

    private final boolean isValidPickedImage(int resultCode, Uri uri) {
        // Any result code other than RESULT_OK counts as invalid without touching the uri.
        if (resultCode == RESULT_OK) {
            // The media checker decides, through the content resolver, whether the uri is a
            // supported image.
            MediaUriChecker checker = MediaUriChecker.INSTANCE;
            Context applicationContext = this.getApplicationContext();
            ContentResolver contentResolver = applicationContext.getContentResolver();
            if (checker.isSupportedImage(contentResolver, uri)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Opens the image stream and asks ImageSizeChecker for width when checkWidth is true, or for
     * length otherwise. A null stream returns false right away, so nothing is reported as
     * oversized when the resolver gives no stream.
     */
    private final boolean isImageOversized(Uri uri, boolean checkWidth) {
        boolean result = false;

        InputStream stream;
        try {
            stream = this.getContentResolver().openInputStream(uri);
            if (stream == null) {
                return false;
            }

            ImageSizeChecker sizeChecker = new ImageSizeChecker(stream);
            result = checkWidth ? sizeChecker.isTooWide() : sizeChecker.isTooLong();
            stream.close();
        } catch (IOException e) {
            // unreadable source is treated as not oversized
        }

        return result;
    }

    /**
     * Returns the view for an id and calls findViewById only on a cache miss. A null result is
     * stored, but it reads as a miss and is looked up again next time. Lookups work only after
     * setContentView.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_CANCELED returns without a message; any other non-OK code still reaches
        // validation and shows the load error.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        // Hides the navigation bar before the result is handled.
        Window window = this.getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // These defaults cover the gallery path: the source stays library, and the uri stays empty
        // if no data came back.
        Uri uri = Uri.EMPTY;
        String source = "library";
        // Any request code other than 101 and 102 is treated as a collection result that reads
        // background_uri from the extras. Code 102 uses the uri stored when the camera was
        // launched.
        if (requestCode != 101) {
            if (requestCode != 102) {
                if (data != null && data.getExtras() != null) {
                    Bundle extras = data.getExtras();
                    uri = (Uri) extras.get("background_uri");
                }

                source = "collection";
            } else {
                uri = cameraUri;
                source = "camera";
            }
        } else if (data != null) {
            uri = data.getData();
        }

        // A null uri, such as from a result without data, becomes Uri.EMPTY. It then fails the
        // supported image check and shows the load error toast.
        Uri safeUri = uri != null ? uri : Uri.EMPTY;
        if (!isValidPickedImage(resultCode, safeUri)) {
            Toast.makeText(this.getApplicationContext(), R.string.cannot_load_image, Toast.LENGTH_SHORT).show();
        } else {
            // Width is checked before length, so an image too large both ways shows only the
            // too-wide message. Each early return still calls the superclass handler.
            if (this.isImageOversized(uri, true)) {
                Toast.makeText(this.getApplicationContext(), R.string.image_is_too_wide, Toast.LENGTH_SHORT).show();
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            if (this.isImageOversized(uri, false)) {
                Toast.makeText(this.getApplicationContext(), R.string.image_is_too_long, Toast.LENGTH_SHORT).show();
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            // Only a fully checked image is logged with its source and passed to the editor under
            // source_uri_extra.
            CollageApplication.Companion.logEvent("Image_source", "source", source);
            Context applicationContext = this.getApplicationContext();
            Intent editIntent = (new Intent(applicationContext, EditActivity.class)).putExtra("source_uri_extra", uri);
            this.startActivity(editIntent);
            ActivityTransitions.INSTANCE.animateOpen(this);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target saved in onSaveInstanceState. It is read before any result
        // can arrive.
        if (savedInstanceState != null) {
            this.cameraUri = savedInstanceState.getParcelable("camera_uri");
        }
        this.setContentView(R.layout.activity_main);
        // Wires each source button to the picker with the matching request code.
        AppCompatImageButton button = (AppCompatImageButton) this.findViewCached(ViewIds.btn_collections);
        button.setOnClickListener(view -> openBackgrounds());
        button = (AppCompatImageButton) this.findViewCached(ViewIds.btn_camera);
        button.setOnClickListener(view -> launchCamera());
        button = (AppCompatImageButton) this.findViewCached(ViewIds.btn_gallery);
        button.setOnClickListener(view -> pickFromGallery());
        // prefs must be set here, because onResume reads it in showRateDialogIfNeeded.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        this.setupInstagramLink();
        this.hideCameraIfUnavailable();
        this.showUpdateBanner();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 101 here is the storage permission, separate from the gallery result code.
        // An empty result or a denial closes the activity; a grant needs no action.
        if (requestCode != 101) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
            this.finish();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so a camera result reaches the uri after the activity was recreated.
        outState.putParcelable("camera_uri", this.cameraUri);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.showRateDialogIfNeeded();
        // The rationale appears on every resume until the permission is granted.
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            this.showStoragePermissionDialog();
        }

    }
}
