/*
 * Wraps the app's default SharedPreferences in typed put and get methods for string, int, long,
 * boolean and float values. Each put opens an editor, writes one key and commits; any exception is
 * printed and swallowed. Each get passes its default straight to SharedPreferences. All methods
 * share the one instance taken in the constructor.
 */
package safety.com.br.android_shake_detector.core1;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {

    private SharedPreferences mSharedPreferences;

    public AppPreferences(Context context){
        // The default preferences are the same store for every Context of the app, so separate
        // AppPreferences objects read and write the same values.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void putString(String key, String value){
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(key, value);
            // commit writes synchronously before returning.
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public String getString(String key, String  defVal) throws ClassCastException{
        return mSharedPreferences.getString(key, defVal);
    }

    public void putInt(String key, Integer value){
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // The boxed Integer is unboxed here, so a null value throws NullPointerException; the
            // catch below prints it and nothing is stored.
            editor.putInt(key, value);
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The boxed default is unboxed, so a null default throws NullPointerException, and a key
     * holding a non-int value throws ClassCastException.
     */
    public Integer getInt(String key, Integer defVal) throws ClassCastException{
        return mSharedPreferences.getInt(key, defVal);
    }

    public void putLong(String key, Long value){
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putLong(key, value);
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public Long getLong(String key, Long defVal) throws ClassCastException{
        return mSharedPreferences.getLong(key, defVal);
    }

    public void putBoolean(String key, Boolean value){
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public Boolean getBoolean(String key, Boolean defVal) throws ClassCastException{
        return mSharedPreferences.getBoolean(key, defVal);
    }

    public void putFloat(String key, Float value){
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putFloat(key, value);
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public Float getFloat(String key, Float floatVal) throws ClassCastException{
        return mSharedPreferences.getFloat(key, floatVal);
    }
}
