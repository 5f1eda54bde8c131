/*
 * Callback contract for three item actions: edit, share and delete.
 */
package screen.capture.easy.screenshot.interfaceCollection;

public interface OnItemMenuPickedListener {
    void onEditClicked();

    void onShareClicked();

    void onDeleteClicked();
}
