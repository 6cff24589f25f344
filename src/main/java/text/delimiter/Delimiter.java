/*
 * Exposes a delimiter's open and close ability, run length and position.
 */
package text.delimiter;

public interface Delimiter {
    boolean canOpen();

    boolean canClose();

    int length();

    int getPosition();
}
