package com.belretix.mobile.services.provider;

import androidx.core.content.FileProvider;

/**
 * Custom subclass of the FileProvider used by the app
 */
public class MobilePakFileProvider extends FileProvider {

}
