/*
 * Creates one shared holder on the first getInstance call, and with it the single MusicProvider
 * that every later caller receives.
 */
package com.branelor.media.model;

public class MusicProviderHolder {
    private  MusicProvider provider;
    private  static MusicProviderHolder instance;

    private MusicProviderHolder(){
        provider = new MusicProvider();
    }

    public  static MusicProviderHolder getInstance(){
        if (instance == null){
            instance = new MusicProviderHolder();
        }
        return instance;
    }

    public MusicProvider getProvider(){
        return this.provider;
    }
}
