package com.melnonia.alliandmax;

/**
 * All values are fixed once, when the class loads. The database name becomes the file name
 * "alliandmax.db" in the activities.
 * Protocol and server come from the system properties alliandmax.protocol and alliandmax.server
 * when they are given.
 */
final class Constants
{
    public static final String protocol;
    public static final String server;
	public static final String database;
    public static final int connectTimeout;
    public static final int readTimeout;
    public static final boolean showAds;

	static
	{
		showAds = false;
		protocol = System.getProperty("alliandmax.protocol", "https");
        server = System.getProperty("alliandmax.server", "api.gamestudio.example/aam-v1");
		database = "alliandmax";
        connectTimeout = 2000;
        readTimeout = 2000;
    }
}
