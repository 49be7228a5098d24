package com.ea.game.monopolyclassic;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

// The game's downloader service, declared in the manifest. The base does all the work and needs no key.
public class MonopolyDownloaderService extends DownloaderService
{
}
