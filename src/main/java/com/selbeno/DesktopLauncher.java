package com.selbeno;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Starts the game in a desktop window in the level's 12.5 : 23.5 proportion.
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Brick Breaker");
		// 400 x 752 pixels is 12.5 x 23.5 level units at 32 pixels to a unit.
		config.setWindowedMode(400, 752);
		new Lwjgl3Application(new SelbeNoGame(), config);
	}
}
