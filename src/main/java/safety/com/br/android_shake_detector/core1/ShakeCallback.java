/*
 * Single-method callback whose onShake runs when its holder signals.
 */
package safety.com.br.android_shake_detector.core1;

public interface ShakeCallback {

    void onShake();
}
