/*
 * Callback that receives one text string through onText, with no return value.
 */
package net.seltara.smartsuite.callbacks;

public interface TextListener {
    void onText(String text);
}
