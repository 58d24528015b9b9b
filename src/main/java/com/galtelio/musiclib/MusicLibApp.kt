/*
 * Android Application subclass that adds no behaviour of its own.
 */
package com.galtelio.musiclib

import android.app.Application

class MusicLibApp : Application()
