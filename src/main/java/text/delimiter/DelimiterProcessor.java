/*
 * Defines a delimiter kind's characters and minimum length, processing of matched Text nodes, and
 * opener-closer comparison.
 */
package text.delimiter;

import org.commonmark.node.Text;

public interface DelimiterProcessor {

    char getOpeningChar();

    char getClosingChar();

    int getMinLength();

    void process(Text opener, Text closer, int delimiterLength);

    int compareDelimiters(Delimiter opener, Delimiter closer);
}
