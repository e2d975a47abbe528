/*
 * Resolves the app's storage directories and copies files into the databases directory. Each
 * directory property is computed on first read by its resolve function and then reused.
 * importToDatabasesDir turns the source into a file Uri through copyFileTo, so copyUriTo streams
 * it through the content resolver.
 */
package app.data

import android.content.Context
import android.net.Uri
import android.os.Environment
import java.io.File
import java.io.FileOutputStream

class FileRepository(private val context: Context) {

    val filesDir: File by lazy {
        resolveFilesDir()
    }

    val cacheDir: File by lazy {
        resolveCacheDir()
    }

    val telviTroDir: File by lazy {
        resolveTelviTroDir()
    }

    private val documentsDir: File by lazy {
        resolveDocumentsDir()
    }

    private val databasesDir: File by lazy {
        resolveDatabasesDir()
    }

    private fun resolveTelviTroDir(): File {
        // mkdirs runs only once, on the first read of telviTroDir, and its result is not checked.
        return File(documentsDir, "TelviTro").apply {
            mkdirs()
        }
    }

    private fun resolveCacheDir(): File {
        // Falls back to the internal cache when no external cache directory is available.
        return context.externalCacheDir ?: context.cacheDir
    }

    private fun resolveDatabasesDir(): File {
        return File(context.applicationInfo.dataDir, "databases")
    }

    private fun resolveDocumentsDir(): File {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
    }

    private fun resolveFilesDir(): File {
        return context.getExternalFilesDir(null) ?: context.filesDir
    }

    private fun copyUriTo(uri: Uri, file: File) {
        // Only missing parent folders are made here; FileOutputStream then creates or overwrites
        // the target itself.
        if (file.exists().not()) {
            file.parentFile?.mkdirs()
        }
        val inputStream = context.contentResolver.openInputStream(uri)
        // A null stream writes nothing, so the target stays as it was.
        inputStream?.use {
            val fileOutputStream = FileOutputStream(file)
            fileOutputStream.use { outputStream ->
                it.copyTo(outputStream)
            }
        }
    }

    private fun copyFileTo(file: File, file1: File) {
        copyUriTo(Uri.fromFile(file), file1)
    }

    fun importToDatabasesDir(source: File, dstName: String = source.name): File {
        val target = File(databasesDir, dstName)
        copyFileTo(source, target)
        return target
    }
}
