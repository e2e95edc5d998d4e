/*
 * Fetches a firmware version list from a remote server, selects the entry for one adapter type,
 * and downloads a chosen firmware file into the app's external files directory. Both public calls
 * share one lazily built Retrofit instance. Every outcome goes to the listener passed to the
 * constructor: successes go to the version or download callback. All failures, including an
 * unmatched adapter type, go to onServerConnectionError as a plain message.
 */
package de.lorbetor.ucsiflasher.api.online

import android.content.Context
import android.util.Log

import de.lorbetor.ucsiflasher.api.online.data.UcsiFirmwareApi
import de.lorbetor.ucsiflasher.api.online.data.UcsiFirmwareVersionItem

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ServerConnector (private val listener: OnServerConnectorEvent){

    /**
     * This is read only when the Retrofit instance is first built, so changing it after the first
     * request has no effect. The trailing slash lets relative endpoint paths resolve beneath it.
     */
    private var baseUrl = "https://api.firmware-updates.example/v1/"
    /**
     * The instance is created on the first getApi call, and every later request reuses it.
     */
    private val retrofit: Retrofit by lazy { getRetrofitApi() }

    interface OnServerConnectorEvent {
        fun onServerConnectionError(errorMessage: String)
        fun onServerConnectorIsUpdateAvailable(versions: List<UcsiFirmwareVersionItem>)
        fun onServerConnectorFirmwareDownloaded(fileName: String)
    }

    companion object {
        internal val TAG = ServerConnector::class.simpleName

    }

    private fun getRetrofitApi() : Retrofit {

        val logging = HttpLoggingInterceptor()
        // Only headers are logged, not bodies, so firmware bytes are not copied into the log.
        logging.level = HttpLoggingInterceptor.Level.HEADERS

        val httpClient = OkHttpClient.Builder()
            .addInterceptor(logging)
            .build()

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    /**
     * Each call creates a new proxy of the interface from the shared Retrofit instance.
     */
    private fun <T>getApi(service: Class<T>): T {
        return retrofit.create(service)
    }

    fun getAvailableFirmwareVersions(adapterID: String){
        val api = getApi(UcsiFirmwareApi::class.java)
        val version = api.getFirmwareVersion()

        // The request runs on the IO scheduler and results arrive on the Android main thread, so
        // all listener calls happen there. Any error is reduced to one generic message.
        version.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( { updaters ->
                // Hier Daten verarbeiten
                for(adapter in updaters.adapters) {
                    Log.e("FL", adapter.type)
                    // Only the first adapter whose type equals adapterID is reported, and the
                    // labelled return skips the error below. For example, with adapters of types A
                    // and B and adapterID B, only B's versions are passed on.
                    if(adapter.type == adapterID){
                        listener.onServerConnectorIsUpdateAvailable(adapter.versions)
                        return@subscribe
                    }
                }
                // This is reached when no type matches, including when the adapter list is empty.
                listener.onServerConnectionError("no update available")
            }, { throwable ->
                // Hier Fehler abfangen
                listener.onServerConnectionError("No internet connection or any other unknown internet communication error.")
            })

    }


    fun downloadFirmware(context: Context, fileUrl: String) {
        val downloadService = getApi(UcsiFirmwareApi::class.java)
        // The https scheme is prepended, so fileUrl must come without one. Because the parameter
        // is marked @Url, this absolute address replaces the base URL for this request.
        val call = downloadService.downloadFirmware("https://$fileUrl")

        // onResponse handles any HTTP reply, including non-2xx codes, while onFailure handles only
        // transport errors such as a missing connection.
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if (response.isSuccessful) {
                    Log.d(TAG, "server connected and has the file")
                    // The filename is the text after the last slash, so host/fw/app.bin gives
                    // app.bin. With no slash, lastIndexOf gives -1 and the whole string is used. A
                    // null body becomes false.
                    val writtenToDisk = response.body()?.run {
                        writeResponseBodyToDisk(context, this, fileUrl.substring(fileUrl.lastIndexOf("/")+1))
                    } ?: false
                    Log.d(TAG, "Was the file download success? $writtenToDisk")
                    // Success was already reported inside writeResponseBodyToDisk, so only failure
                    // is reported here.
                    if (!writtenToDisk) listener.onServerConnectionError("The firmware file could not be written.")
                } else {
                    Log.d(TAG, "Server connection failed")
                    listener.onServerConnectionError("Server connection failed")
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e(TAG, "error")
                listener.onServerConnectionError("No internet connection or any other unknown internet communication error.")
            }
        })
    }


    /**
     * The body is streamed to the external files directory, the listener gets the full path, and
     * the method returns true. An IOException returns false instead.
     */
    private fun writeResponseBodyToDisk(context: Context, body: ResponseBody, filename: String): Boolean {
        try {
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null

            try {
                val path = "${context.getExternalFilesDir(null)}${File.separator}${filename}"
                Log.d(TAG, "Path: $path")
                val futureFile = File(path)
                // The copy works in 4096-byte chunks, so the firmware never has to fit in memory
                // at once.
                val fileReader = ByteArray(4096)
                // This can be -1 when the length is unknown, but it is used only in the progress
                // log.
                val filesize = body.contentLength()
                var fileSizeDownloaded: Long = 0
                inputStream = body.byteStream()
                outputStream = FileOutputStream(futureFile)
                while (true) {
                    val read = inputStream.read(fileReader)
                    if (read == -1) {
                        break
                    }
                    outputStream.write(fileReader, 0, read)
                    fileSizeDownloaded += read.toLong()
                    Log.d(TAG, "file download: $fileSizeDownloaded of $filesize")
                }
                outputStream.flush()

                listener.onServerConnectorFirmwareDownloaded(path)

                return true
            } catch (e: IOException) {
                return false
            } finally {
                // The streams are closed on both paths. If closing throws, the outer catch returns
                // false.
                inputStream?.close()
                outputStream?.close()
            }
        } catch (e: IOException) {
            // closing the streams failed
            return false
        }
    }

}
