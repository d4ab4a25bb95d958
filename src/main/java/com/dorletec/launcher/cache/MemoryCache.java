/*
 * Two-tier bitmap cache keyed by string: a hard map bounded by total byte size, and a
 * soft-reference map that the garbage collector may empty. Each insertion adds the bitmap's byte
 * count to a running total. When the total exceeds the limit, the least recently accessed entries
 * move from the hard map to soft references until it fits again. Reads check the hard map first
 * and promote a still-live soft entry back into it. Every change to either map happens under one
 * lock object.
 */
package com.dorletec.launcher.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存的缓存中第一层放在 LinkedHash 中
 * 第二层是软引用
 */
public class MemoryCache{

    private Object lock;
    /**
     * 保存 内存中的 bitmap
     */
    private LinkedHashMap<String, Bitmap> hHardMemoryCache;

    /**
     * bitmap 的软引用
     */
    private ConcurrentHashMap<String,SoftReference<Bitmap>> sSoftMemoryCache;

    /**
     * 最大的大小
     */

    private int size;

    /**
     * 当前的硬缓存的大小
     */
    private int totalHardSize;


    /**
     * size is the byte limit compared against the getByteCount totals.
     */
    public MemoryCache(int size){
        this.size = size;
        lock = new Object();
        // With accessOrder set to true, iteration runs from least to most recently accessed, which
        // computerMemorySize relies on to evict the oldest entries first.
        hHardMemoryCache = new LinkedHashMap<String, Bitmap>(20,0.75f,true){
            private static final long serialVersionUID = -7190622541619388252L;
        };
        sSoftMemoryCache = new ConcurrentHashMap<String,SoftReference<Bitmap>>(20);
    }

    public boolean putBitmap(String key,Bitmap bitmap){
        // Null or recycled input returns false and leaves the cache unchanged.
        if(key == null || bitmap == null || bitmap.isRecycled()){
            return false;
        }

        synchronized (lock) {
            // Removing first subtracts a replaced bitmap's bytes, so re-putting a key does not
            // count it twice; the key also moves to the most recent position.
            totalHardSize -= getBitmapSize(hHardMemoryCache.remove(key));
            hHardMemoryCache.put(key,bitmap);
            totalHardSize += getBitmapSize(bitmap);
            computerMemorySize();
        }
        return true;
    }

    public boolean putBitmapInSoftReference(String key,Bitmap bitmap){
        // Unlike putBitmap, a null argument here throws NullPointerException.
        if(key == null || bitmap == null){
            throw new NullPointerException();
        }
        synchronized (lock) {
            SoftReference<Bitmap> srBit = new SoftReference<Bitmap>(bitmap);
            sSoftMemoryCache.put(key, srBit);
        }
        return true;
    }

    public Bitmap getBitmapFromSoftReference(String key){
        if(key == null){
            throw new NullPointerException();
        }
        synchronized (lock) {
            final SoftReference<Bitmap> srBit = sSoftMemoryCache.get(key);

            if (srBit != null) {
                final Bitmap bitmap = srBit.get();

                if (bitmap != null && !bitmap.isRecycled()) {
                    return bitmap;
                } else {
                    // A cleared or recycled reference is dropped so that later lookups skip it.
                    sSoftMemoryCache.remove(key);
                }
            }
            return null;
        }
    }

    /**
     * 硬缓存超出最大大小时，把最久未访问的图片移到软引用中
     */
    private void computerMemorySize(){
        if(totalHardSize > size ){
            // The keys are copied first because the loop removes entries from the map it would
            // otherwise iterate.
            String[] key = new String[hHardMemoryCache.size()];
            hHardMemoryCache.keySet().toArray(key);
            // For example, with a limit of 1000, a total of 1300 and keys A (400) and B (500)
            // oldest first, removing A leaves 900 and the loop stops, keeping B in the hard map.
            for(int i = 0;totalHardSize > size && i < key.length;i++){
                Bitmap bitmap = hHardMemoryCache.remove(key[i]);
                totalHardSize -= getBitmapSize(bitmap);
                SoftReference<Bitmap> srBit = new SoftReference<Bitmap>(bitmap);
                sSoftMemoryCache.put(key[i], srBit);
            }
        }
    }

    /**
     * 得到缓存中的图片
     */
    public Bitmap getBitmap(String key) {
        Bitmap element = null;
        if (key == null) {
            return element;
        }
        synchronized (lock) {
            element = hHardMemoryCache.get(key);
            if (element == null) {
                // The soft entry is removed whether or not it is still live. A live bitmap is put
                // back into the hard map, which may push other entries into soft references.
                SoftReference<Bitmap> srBit = sSoftMemoryCache.remove(key);
                if(srBit != null ){
                    element = srBit.get();
                    if(element != null && !element.isRecycled() ){
                        // putBitmap takes the same lock again, which Java monitors allow on the
                        // same thread.
                        putBitmap(key, element);
                        return element;
                    }
                }
                element = null;
            }
        }
        return element;
    }

    /**
     * 得到Bitmap的大小
     */
    private int getBitmapSize(Bitmap bitmap){
        if(bitmap == null || bitmap.isRecycled()){
            return 0;
        }
        // Counts the bytes of the pixel buffer; an absent or recycled bitmap counts as zero.
        return bitmap.getByteCount();
    }

    /**
     * 重新刷新缓存中图片
     */
    public void refushBitmap(String key, Bitmap bitmap){
        if(key == null){
            return ;
        }
        synchronized (lock){
            Bitmap bit = hHardMemoryCache.remove(key);
            sSoftMemoryCache.remove(key);
            totalHardSize -= getBitmapSize(bit);
            putBitmap(key, bitmap);
        }
    }

    public void removeBitmap(String key){
        if(key == null){
            return ;
        }
        synchronized (lock){
            Bitmap bit = hHardMemoryCache.remove(key);
            sSoftMemoryCache.remove(key);
            totalHardSize -= getBitmapSize(bit);
        }
    }

    public void clear(){
        synchronized (lock){
            hHardMemoryCache.clear();
            sSoftMemoryCache.clear();
            totalHardSize = 0;
        }
    }

    /**
     * Running byte total of the hard tier only; soft entries are not counted.
     */
    public int getHardMemorySize() {
        return totalHardSize;
    }
}
