/*
 * Wraps a label in angle brackets when printed; for example, "x" becomes "<x>".
 */
package app.util;

public final class BracketedLabel {
    public final String label;

    public BracketedLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return '<' + this.label + '>';
    }
}
