package app.drive

import app.device.DeviceContext
import app.util.ErrorLogger
import app.util.closeQuietly
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.FileContent
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.About
import com.google.api.services.drive.model.File
import designsystem.compose.Strings
import java.io.FileOutputStream
import java.io.IOException

class DriveRepository(
    private val androidService: DeviceContext,
    private val authRepository: DriveAuth,
) {
    /**
     * Each read makes a blocking Drive request; the fields mask limits the response to the quota.
     */
    val storageQuota: About.StorageQuota
        get() = driveService.about().get()
            .set("fields", "storageQuota")
            .execute().storageQuota

    /**
     * The signed-in account is read on each use, so a later sign-in with another account is seen
     * by this instance.
     */
    private val credential: GoogleAccountCredential by lazy { buildCredential() }
    private val drive: Drive by lazy { buildDriveService() }
    private val driveService: Drive
        get() = drive.also { credential.selectedAccount = authRepository.account }

    /**
     * Each call creates a new file, even when one with the same name exists.
     */
    fun uploadFile(content: FileContent): File = driveService.files()
        .create(
            File()
                .setParents(listOf("appDataFolder"))
                .setName(content.file.name),
            content,
        )
        .execute()

    fun deleteFile(fileId: String) {
        driveService.files().delete(fileId).execute()
    }

    /**
     * Drive lists the files a page at a time (100 by default), so the pages are read until the
     * last one.
     */
    fun listFiles(): List<File> {
        val files = mutableListOf<File>()
        var pageToken: String? = null
        do {
            val page = driveService.files().list()
                .setSpaces("appDataFolder")
                .setPageToken(pageToken)
                .execute()
            files += page.files
            pageToken = page.nextPageToken
        } while (pageToken != null)
        return files
    }

    fun downloadFile(fileId: String, file: java.io.File) {
        val inputStream = driveService.files().get(fileId).executeMediaAsInputStream()
        // Opening this stream creates or truncates the target once the download has started.
        val outputStream = FileOutputStream(file)
        try {
            // The whole download is held in memory; an IOException is logged, not rethrown, and
            // the partial file is deleted, so callers find no file.
            outputStream.write(inputStream.readBytes())
        } catch (e: IOException) {
            ErrorLogger.recordError(e)
            file.delete()
        } finally {
            inputStream.closeQuietly()
            outputStream.closeQuietly()
        }
    }

    private fun buildCredential(): GoogleAccountCredential = GoogleAccountCredential.usingOAuth2(
        androidService.context,
        listOf("https://www.googleapis.com/auth/drive.appdata", "https://www.googleapis.com/auth/drive.file")
    )

    private fun buildDriveService(): Drive {
        return Drive.Builder(NetHttpTransport(), GsonFactory(), credential)
            // Google's servers, unless the "drive.rootUrl" system property names another server
            // (the tests' Drive stand-in)
            .setRootUrl(System.getProperty("drive.rootUrl", Drive.DEFAULT_ROOT_URL))
            .setApplicationName(androidService.getString(Strings.appName))
            .build()
    }

    private companion object
}
