/*
 * Callback contract for a list item's tap and long press, by position.
 */
package screen.capture.easy.screenshot.interfaceCollection;

public interface OnItemClickListener {
    void onItemClick(int position);

    void onItemLongClick(int position);
}
