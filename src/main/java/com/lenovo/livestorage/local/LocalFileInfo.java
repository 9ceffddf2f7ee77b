package com.lenovo.livestorage.local;

/** A local file of a favorite entry (LocalFavoriteItem). */
public class LocalFileInfo {
}
