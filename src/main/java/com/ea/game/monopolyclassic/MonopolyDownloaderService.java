package com.ea.game.monopolyclassic;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

// SKELETON: to be filled.
public class MonopolyDownloaderService extends DownloaderService
{
}
