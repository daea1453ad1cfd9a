package listener;

/**
 * Told which thumbnail was tapped, by the identifier of the image it shows.
 */
public interface ThumbClickListener {
    void onThumbSelected(String thumbIdentifier);
}
