package text.delimiter;

import org.commonmark.node.A_2;

/**
 * Handles one delimiter pair, identified by its opening and closing characters.
 */
public interface DelimiterProcessor {

    char getOpeningChar();

    char getClosingChar();

    int getMinLength();

    void process(A_2 opener, A_2 closer, int delimiterLength);

    int compareDelimiters(Delimiter opener, Delimiter closer);
}
