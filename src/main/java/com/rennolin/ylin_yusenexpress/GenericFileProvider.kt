/*
 * Subclasses FileProvider with no changes, giving the app its own provider class name.
 */
package com.rennolin.ylin_yusenexpress

import android.support.v4.content.FileProvider

class GenericFileProvider : FileProvider()
