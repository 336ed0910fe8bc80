package tv.galderel.vod.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Wrapper over the same "tv.galderel.vod" preferences file that TenantMgr and OfflineModeMgr use.
 * Lists are stored as one string joined with a separator, so an item that contains the separator
 * splits apart on read. Writes use apply(), which returns before the disk write finishes.
 */
public class TinyDB {
    private SharedPreferences preferences;
    private String savedImagePath = "";
    private String imageFolder;

    /**
     * @param appContext usually use context.getApplicationContext(); to prevent memory leaks
     *                   This may not cause a memory leaks, just use the tip
     */
    public TinyDB(Context appContext) {
        preferences = appContext.getSharedPreferences("tv.galderel.vod", Context.MODE_PRIVATE);
    }

    /**
     * imageFolder must be set first, as putImage does. The path is still built when storage is not
     * mounted, and then the later save fails. Returns "" only when the folder cannot be created.
     */
    private String buildImagePath(String imageName) {
        File folder = new File(Environment.getExternalStorageDirectory(), imageFolder);

        if (isExternalStorageReadable() && isExternalStorageWritable()) {
            if (!folder.exists()) {
                if (!folder.mkdirs()) {
                    Log.e("ERROR", "Failed to setup folder");
                    return "";
                }
            }
        }
        return folder.getPath() + '/' + imageName;
    }

    /**
     * Check if external storage is available for reading
     *
     * @return true when external storage readable
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Check if external storage is available for read and write
     *
     * @return true when external storage writable
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Throws NullPointerException for a null key, before anything is written.
     */
    public void checkForNullKey(String key) {
        if (key == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Throws NullPointerException for a null value, before anything is written.
     */
    public void checkForNullValue(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Clear keys and data from SharedPreferences
     */
    @SuppressLint("CommitPrefEdits")
    public void clear() {
        // Removes every key in the shared file, including the offline snapshot and the tenant
        // config.
        preferences.edit().clear().apply();
    }

    /**
     * Remove keys and data from SharedPreferences
     */
    @SuppressLint("CommitPrefEdits")
    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * Delete the image from the storage
     *
     * @param path absolute path of the image file
     * @return {@code true} boolean that determines if operation has been successful
     */
    public boolean deleteImage(String path) {
        // Returns false when the file does not exist or cannot be deleted.
        File file = new File(path);
        return file.delete();
    }

    /**
     * Get all items/data from SharePreferences
     *
     * @return {@link Map<String, ?>} Map of all SharePreferences items/data
     */
    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    /**
     * Get Image from the absolute path
     *
     * @param path absolute path of the image file
     * @return {@link Bitmap} BitmapImage
     */
    public Bitmap getImage(String path) {
        // decodeFile returns null for an unreadable file, so both failure paths give null.
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Get {@link boolean} value from SharedPreferences
     *
     * @param key lookup string key
     *            based on putBoolean (String key , boolean value)
     * @return {@link boolean} value based on the key
     */
    public boolean getBoolean(String key) {
        // A missing key reads as false, the same as a stored false. The number getters behave the
        // same way with 0.
        return preferences.getBoolean(key, false);
    }

    /**
     * Get {@link Float} value from SharedPreferences
     *
     * @param key lookup String key
     *            based on putFloat (String key , float value)
     * @return {@link Float} value based on the key
     */
    public float getFloat(String key) {
        return preferences.getFloat(key, 0);
    }

    /**
     * Get {@link Double} value from SharedPreferences
     *
     * @param key lookup String key
     *            based on putDouble (String key , double value)
     * @return {@link Double} value based on the key
     */
    public double getDouble(final String key, double def) {
        // Values are stored as text by putDouble. A stored "2.5" gives 2.5, while a missing key
        // gives "", which fails to parse and returns def.
        String num_str = getString(key);
        double result;
        try {
            result = Double.parseDouble(num_str);
        } catch (NumberFormatException nfe) {
            result = def;
        }
        return result;
    }

    /**
     * Get {@link int} value from SharedPreferences
     *
     * @param key lookup String key
     *            based on putInt (String key , int value)
     * @return {@link int} value based on the key
     */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    /**
     * Get {@link ArrayList<Boolean>} value from SharedPreferences
     *
     * @param key lookup String key
     *            based on putListBoolean (String key , ArrayList<Boolean> value)
     * @return {@link ArrayList (Boolean)} value based on the key
     */
    public ArrayList<Boolean> getListBoolean(String key) {
        // Anything other than exactly "true" reads as false. A missing key gives an empty list.
        ArrayList<String> myList = getListString(key);
        ArrayList<Boolean> newList = new ArrayList<Boolean>();

        for (String item : myList) {
            if (item.equals("true")) {
                newList.add(true);
            } else {
                newList.add(false);
            }
        }
        return newList;
    }

    /**
     * Get {@link ArrayList<Double>} value from SharedPreferences
     *
     * @param key lookup String key
     *            based on putListDouble (String key , ArrayList<Double> value)
     * @return {@link ArrayList <Double>} value based on the key
     */
    public ArrayList<Double> getListDouble(String key) {
        // An item that does not parse throws NumberFormatException, unlike the boolean reader.
        // Items are in Double.toString form, for example "1.5".
        String[] myList = TextUtils.split(preferences.getString(key, ""), "‚‗‚");
        ArrayList<String> arrayToList = new ArrayList<String>(Arrays.asList(myList));
        ArrayList<Double> newList = new ArrayList<Double>();

        for (String item : arrayToList) {
            newList.add(Double.parseDouble(item));
        }
        return newList;
    }

    /**
     * Get {@link ArrayList<Integer>} value from SharedPreferences
     *
     * @param key lookup String key
     *            based on putListInt (String key , ArrayList<Integer> value)
     * @return {@link ArrayList (Integer)} value based on the key
     */
    public ArrayList<Integer> getListInt(String key) {
        // An item that does not parse throws NumberFormatException.
        String[] myList = TextUtils.split(preferences.getString(key, ""), "‚‗‚");
        ArrayList<String> arrayToList = new ArrayList<String>(Arrays.asList(myList));
        ArrayList<Integer> newList = new ArrayList<Integer>();

        for (String item : arrayToList) {
            newList.add(Integer.parseInt(item));
        }
        return newList;
    }

    /**
     * Get {@link ArrayList<Object>} value from SharedPreferences
     *
     * @param key   lookup String key
     *              based on putListObject (String key , ArrayList<Object> value)
     * @param mClass the Object.class you're expecting to get
     * @return {@link ArrayList (Object)} value based on the key
     */
    public ArrayList<Object> getListObject(String key, Class<?> mClass) {
        // Each item is its own JSON string decoded as mClass. A null JSON item becomes a null
        // element.
        Gson gson = new Gson();

        ArrayList<String> objStrings = getListString(key);
        ArrayList<Object> objects = new ArrayList<Object>();

        for (String jObjString : objStrings) {
            Object value = gson.fromJson(jObjString, mClass);
            objects.add(value);
        }
        return objects;
    }

    /**
     * Get {@link ArrayList<String>} value from SharedPreferences
     *
     * @param key lookup String key
     *            based on putListString (String key , ArrayList<String> value)
     * @return {@link ArrayList<String>} value based on the key
     */
    public ArrayList<String> getListString(String key) {
        // A missing key, a stored empty list and a stored list holding one empty string all read
        // back as an empty list. A key stored as a non-string type throws ClassCastException.
        return new ArrayList<String>(Arrays.asList(TextUtils.split(preferences.getString(key, ""), "‚‗‚")));
    }

    /**
     * Get {@link long} value from SharedPreferences
     *
     * @param key lookup String key
     *            based on putLong (String key , long value)
     * @return {@link long} value based on the key
     * @defaultValue {@link long} value that will return if the key does not exist
     */
    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    /**
     * Get {@link Object} from Gson {@link String}
     *
     * @param key lookup String key
     *            based on putObject (String key , Object value)
     * @param mClass the Object.class you're expecting to get
     * @return {@link Object} object based on the key
     */
    public Object getObject(String key, Class<?> mClass) {
        // Throws NullPointerException when the key is missing or holds the text null. Malformed
        // JSON throws JsonSyntaxException.
        String objString = getString(key);
        Gson gson = new Gson();
        Object obj = gson.fromJson(objString, mClass);
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    /**
     * Gets the absolute path of the saved file
     *
     * @return string absolute file path
     */
    public String getSavedImagePath() {
        // Path from the last putImage that built a path. It is "" before that.
        return savedImagePath;
    }

    /**
     * Get {@link String} value from SharedPreferences
     *
     * @param key lookup String key
     *            based on putString (String key , String value)
     * @return {@link String} value based on the key
     */
    public String getString(String key) {
        // Returns "" for a missing key, the same as for a stored empty string.
        return preferences.getString(key, "");
    }

    /**
     * Put {@link boolean} value from SharedPreferences
     *
     * @param key   lookup String key
     * @param value String key value
     */
    @SuppressLint("CommitPrefEdits")
    public void putBoolean(String key, boolean value) {
        checkForNullKey(key);
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Put {@link Float} value from SharedPreferences
     *
     * @param key   lookup String key
     * @param value String key value
     */
    @SuppressLint("CommitPrefEdits")
    public void putFloat(String key, float value) {
        checkForNullKey(key);
        preferences.edit().putFloat(key, value).apply();
    }

    /**
     * Put {@link Double} value from SharedPreferences
     *
     * @param key   lookup String key
     * @param value String key value
     */
    public void putDouble(final String key, double value) {
        // Stored as text, so the full double precision is kept. Reading this key with getFloat
        // throws ClassCastException.
        checkForNullKey(key);
        putString(key, String.valueOf(value));
    }

    /**
     * Save a bitmap as PNG into a folder on external storage
     *
     * @param FilePath for example a val named FILE, write in this way "/FILE"
     * @param ImageName image name
     * @param ImageBitmap bitmap file
     * @return the full path of the image, or an empty string if the folder could not be created
     */
    public String putImage(String FilePath, String ImageName, Bitmap ImageBitmap) {
        // Null arguments return null, while a folder failure returns "", so callers must handle
        // both. The folder becomes imageFolder for later path builds.
        if (FilePath == null || ImageName == null || ImageBitmap == null)
            return null;

        imageFolder = FilePath;
        String mFullPath = buildImagePath(ImageName);
        // savedImagePath and the returned path reflect only the built path. Whether the bitmap was
        // written is not reported.
        if (!mFullPath.equals("")) {
            savedImagePath = mFullPath;
            saveBitmap(savedImagePath, ImageBitmap);
        }
        return mFullPath;
    }

    /**
     * Save a bitmap as PNG to the given full path
     *
     * @param FullPath for example a val named FILE, write in this way "myTemp/FILE"
     * @param ImageBitmap bitmap file
     */
    public boolean putImageWithFullPath(String FullPath, Bitmap ImageBitmap) {
        if (FullPath == null || ImageBitmap == null)
            return false;
        // Result of saveBitmap. Any existing file at that path is replaced.
        return saveBitmap(FullPath, ImageBitmap);
    }

    /**
     * Put {@link int} value from SharedPreferences
     *
     * @param key   lookup String key
     * @param value String key value
     */
    @SuppressLint("CommitPrefEdits")
    public void putInt(String key, int value) {
        checkForNullKey(key);
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Put {@link ArrayList<Boolean>} value from SharedPreferences
     *
     * @param key   lookup String key
     * @param value String key value
     */
    public void putListBoolean(String key, ArrayList<Boolean> value) {
        // A null element throws NullPointerException on unboxing.
        checkForNullKey(key);

        ArrayList<String> myList = new ArrayList<String>();
        for (Boolean item : value) {
            if (item) {
                myList.add("true");
            } else {
                myList.add("false");
            }
        }
        putListString(key, myList);
    }

    /**
     * Put {@link ArrayList<Double>} value from SharedPreferences
     *
     * @param key   lookup String key
     * @param value String key value
     */
    @SuppressLint("CommitPrefEdits")
    public void putListDouble(String key, ArrayList<Double> value) {
        checkForNullKey(key);

        // Elements are joined by their toString form, for example [1.5, 2.0] gives "1.5",
        // separator, "2.0". An empty list stores "", which reads back as empty.
        Double[] myList = value.toArray(new Double[value.size()]);
        preferences.edit().putString(key, TextUtils.join("‚‗‚", myList)).apply();
    }

    /**
     * Put {@link ArrayList<Integer>} value from SharedPreferences
     *
     * @param key   lookup String key
     * @param value String key value
     */
    @SuppressLint("CommitPrefEdits")
    public void putListInt(String key, ArrayList<Integer> value) {
        checkForNullKey(key);

        Integer[] myList = value.toArray(new Integer[value.size()]);
        preferences.edit().putString(key, TextUtils.join("‚‗‚", myList)).apply();
    }

    /**
     * Put {@link ArrayList<Object>} value from SharedPreferences
     *
     * @param key   lookup String key
     * @param value String key value
     */
    public void putListObject(String key, ArrayList<Object> value) {
        checkForNullKey(key);
        Gson gson = new Gson();
        ArrayList<String> objStrings = new ArrayList<String>();
        // Each object becomes separate JSON. JSON text containing the separator would split apart
        // on read.
        for (Object obj : value) {
            objStrings.add(gson.toJson(obj));
        }
        putListString(key, objStrings);
    }

    /**
     * Put {@link ArrayList<String>} value from SharedPreferences
     *
     * @param key   lookup String key
     * @param value String key value
     */
    @SuppressLint("CommitPrefEdits")
    public void putListString(String key, ArrayList<String> value) {
        checkForNullKey(key);

        // A null list throws NullPointerException. Items are joined in list order.
        String[] myStringList = value.toArray(new String[value.size()]);
        preferences.edit().putString(key, TextUtils.join("‚‗‚", myStringList)).apply();
    }

    /**
     * Put {@link long} value from SharedPreferences
     *
     * @param key   lookup String key
     * @param value String key value
     */
    @SuppressLint("CommitPrefEdits")
    public void putLong(String key, long value) {
        checkForNullKey(key);
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * Put {@link Object} value from SharedPreferences
     *
     * @param key   lookup String key
     * @param value String key value
     */
    public void putObject(String key, Object value) {
        checkForNullKey(key);
        Gson gson = new Gson();
        // A null value is stored as the text null, which getObject then rejects with
        // NullPointerException.
        putString(key, gson.toJson(value));
    }

    /**
     * Put {@link String} value from SharedPreferences
     *
     * @param key   lookup String key
     * @param value String key value
     */
    @SuppressLint("CommitPrefEdits")
    public void putString(String key, String value) {
        checkForNullKey(key);
        checkForNullValue(value);
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Register Shared preferences change listener
     *
     * @param listener the listener you want to attach
     */
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Un-Register Shared preferences change listener
     *
     * @param listener the listener you want to detach
     */
    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    // Bitmap helper

    /**
     * Saves bitmap to the specified absolute path
     *
     * @param path   absolute file path
     * @param bitmap bitmap image
     * @return true if the file was created, the bitmap compressed and the stream closed
     */
    private boolean saveBitmap(String path, Bitmap bitmap) {
        // An existing file is deleted first, and if it cannot be deleted nothing is written.
        // Returns true only when the file was newly created, the bitmap compressed and the stream
        // closed.
        if (path == null || bitmap == null) {
            return false;
        }

        File file = new File(path);
        if (file.exists()) {
            if (!file.delete()) {
                return false;
            }
        }
        boolean fileCreated = false;
        try {
            fileCreated = file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream out = null;
        boolean compressed = false;
        boolean closed = false;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Flush and close run in finally, so the stream is closed even when compress throws.
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                    closed = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileCreated && compressed && closed;
    }
}
