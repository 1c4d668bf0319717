package com.obbevel.common.activity;

import com.obbevel.common.ICommonHandler;

/**
 * Hands the running game and its name to the library's dialogs.
 */
public class DataProvider
{
	static DataProvider INSTANCE;
	ICommonHandler commonHandler;
	String gameName;

	private DataProvider(ICommonHandler commonHandler, String gameName)
	{
		this.commonHandler = commonHandler;
		this.gameName = gameName;
	}

	/**
	 * Each call replaces the instance, so a new activity takes over from the old one.
	 */
	public static void initInstance(ICommonHandler commonHandler, String gameName)
	{
		INSTANCE = new DataProvider(commonHandler, gameName);
	}

	public static DataProvider getInstance()
	{
		if(INSTANCE == null)
			throw new IllegalStateException("DataProvider not instanciated. Call initInstance from your main activity.");
		return INSTANCE;
	}

	public String getGameName()
	{
		return gameName;
	}

	public ICommonHandler getCommonHandler()
	{
		return commonHandler;
	}
}
