/*
 * Records a live stream to local storage for a set time, retrying after network errors, and
 * reports progress through notifications, toasts and a saved status string. RecordingTask connects
 * in doInBackground and appends bytes to a file. Its onPreExecute resets shared state and starts
 * two CountDownTimers on the main thread: a 20 second watch for the download to begin, then a
 * progress timer that updates the notification each second and ends the recording by setting
 * finished. onPostExecute reads the autoPlay_Recording preference and the retrying flag to choose
 * between completed, a delayed retry with a new task, or failure. The flags, timers and
 * notification managers live in the object, so retry tasks share them with the task that failed.
 */
package com.zenvizo.xtreamproiptv.utils

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.AsyncTask
import android.os.Build
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.util.Log
import androidx.core.app.NotificationCompat
import app.database.AppPreferences
import com.p2p.deviptvp2p.R
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object RecordingController{

    /**
     * retryCount is raised before each retry task runs and cleared once any chunk is read. So the
     * recording fails only after five retries in a row bring no data.
     */
    val maxRetries = 5
    var retryCount = 0
    /**
     * retrying is set by doInBackground on an exception and cleared when data arrives. While it is
     * true, onPreExecute keeps the shared state and doInBackground reuses the existing file name.
     */
    var retrying = false
    private var failed = false
    private var completed = false
    /**
     * The progress timer sets finished when the recording time has run out, and the read loop
     * stops at its next chunk.
     */
    var finished = false
    /**
     * listFiles gives null when the Recording directory does not exist or is not a directory, so
     * callers must handle null as well as an empty array.
     */
    val recordingFiles: Array<File>?
        get() {
            val file = File(recordingDirectoryPath())
            return file.listFiles()
        }
    /**
     * downloading goes true once the response is accepted and the file is open. The 20 second
     * timer polls it to start the progress timer.
     */
    var downloading = false
    /**
     * This is the same default directory that doInBackground writes to when no external path is
     * given.
     */
    fun recordingDirectoryPath(): String = File(Environment.getExternalStorageDirectory(), "Recording").absolutePath

    @SuppressLint("DefaultLocale")
    fun formatDuration(seconds: Long): String? {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
    }

    /**
     * Each instance runs one recording attempt, and a retry is a new instance built with the saved
     * name, URL and path. duration is in milliseconds, since it is added to currentTimeMillis and
     * passed to CountDownTimer.
     */
    class RecordingTask     // This method will establish a connection to the server and stores byte data in the path on the device.
        (    val context: Context,
             private val orignalFileName: String,
             val duration: Long,
             val downLoadingURL: String,
             val externalPath: String
    ) : AsyncTask<Void?, Void?, Void?>() {
        // doInBackground replaces this with the directory actually used.
        private var saveDir: String = externalPath
        // saveName may gain a timestamp prefix, and the retry passes it on so later attempts write
        // to the same file.
        var saveName: String = orignalFileName
            private set
        // Kept as a field so onPostExecute can tell whether this attempt opened a file.
        private var outputStream: FileOutputStream? = null

        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()
            // autoPlay_Recording (the recording status) is set before work starts, so onPostExecute treats any run that
            // leaves it true as unfinished.
            AppPreferences.instance.autoPlay_Recording = true
            // A retry keeps tickCount and the flags, so the displayed time and the outcome carry
            // across attempts.
            if (!retrying) { finished = false; completed = false; downloading = false; failed = false; tickCount = 1L }
            startRecording(context, duration)
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: Void?): Void? {
            var connection: HttpURLConnection? = null
            return try {
                // Any error from here on, including a failed connect or read, goes to the catch
                // block and leads to a retry.
                connection = URL(downLoadingURL).openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.useCaches = false
                connection.connect()
                // make sure that request is successfully or not
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    // An empty externalPath selects the default Recording directory. mkdirs on an
                    // existing directory just returns false.
                    saveDir = if (externalPath.isEmpty()) {
                        val recordDir =
                            File(Environment.getExternalStorageDirectory(), "Recording")
                        if (!recordDir.exists()) recordDir.mkdirs()
                        recordDir.absolutePath
                    } else externalPath.also { File(it).mkdirs() }
                    //Create a new file
                    var saveFile = File("$saveDir/$saveName")
                    // A fresh recording never overwrites an existing file: show.ts becomes a
                    // 14-digit local time, an underscore and show.ts. A retry skips this step and
                    // appends to the file the earlier attempt wrote.
                    if (saveFile.exists() && !retrying) {
                        val time = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date())
                        saveName = "${time}_$saveName"
                        saveFile = File("$saveDir/$saveName")
                    }
                    // Append mode is what lets a retry continue the same file.
                    outputStream = FileOutputStream(saveFile, true)
                    val bos = BufferedOutputStream(outputStream)
                    val bis = BufferedInputStream(connection.inputStream)
                    val buffer = ByteArray(1024)
                    var len: Int
                    // The time limit counts from the start of this attempt's loop, not from the
                    // first attempt.
                    val endRecordTime: Long = System.currentTimeMillis() + duration
                    downloading = true
                    // read returns -1 when the server closes the stream, which also ends the
                    // recording as completed. The time and finished checks come after the read, so
                    // the chunk read at that moment is dropped.
                    while (bis.read(buffer).also { len = it } != -1) {
                        if (System.currentTimeMillis() >= endRecordTime || finished) break
                        // Any data received resets the retry budget, so only failures in a row
                        // count toward maxRetries.
                        retryCount = 0
                        retrying = false
                        bos.write(buffer, 0, len)
                        // Flushing each 1024 byte chunk keeps the file on disk current if the
                        // attempt fails later.
                        bos.flush()
                    }
                    bos.close()
                    bis.close()
                    // onPostExecute reads false as a completed recording.
                    AppPreferences.instance.autoPlay_Recording = false
                } else {
                    Log.e(
                        "Recording",
                        "Server returned HTTP " + connection.responseCode
                            + " " + connection.responseMessage
                    )
                    // On a fresh attempt retrying is false here, so onPostExecute does nothing and
                    // the 20 second timer's onFinish reports the failure. During a retry, retrying
                    // is still true, so another attempt is scheduled.
                    failed = true
                    AppPreferences.instance.autoPlay_Recording = true
                }
                null
            } catch (e: Exception) {
                e.printStackTrace()
                // The failed attempt's file and connection are closed; a retry opens its own.
                outputStream?.close()
                connection?.disconnect()
                // retrying makes onPostExecute schedule another attempt.
                retrying = true
                downloading = false
                AppPreferences.instance.autoPlay_Recording = true
                null
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(result: Void?) {
            try {
                // A non-null stream means this attempt opened the file before it ended, either
                // normally or by an exception during the copy.
                if (outputStream != null) {
                    // autoPlay_Recording is set true in onPreExecute and again on HTTP errors and
                    // exceptions, and false once the read loop has ended without an error.
                    if (!AppPreferences.instance.autoPlay_Recording) {
                        showStatus("completed")
                    } else if (retrying) {
                        if (retryCount < maxRetries) {
                            retrying = true
                            // Handler() binds to the looper of the calling thread, which is the
                            // main thread in onPostExecute, so the new task starts there after
                            // 10000 ms.
                            val handler = Handler()
                            val retry: Runnable = object : Runnable {
                                override fun run() {
                                    // The count is raised before the task starts, so the first
                                    // retry shows 1/5. Once the count reaches 5 and that attempt
                                    // fails, the else branch reports failure.
                                    retryCount++
                                    ToastUtils.showWarningToastApp("Retrying (" + retryCount + "/" + maxRetries + ")")
                                    RecordingTask(context, saveName, duration, downLoadingURL, externalPath).execute()
                                }
                            }
                            handler.postDelayed(retry, 10000)
                        } else {
                            ToastUtils.showWarningToastApp("failed")
                            retrying = false
                            failed = true
                            showStatus("failed")
                        }
                    }
                } else {
                    // No file was opened here. Either the connection failed (retrying is true) or
                    // the server refused a fresh request (retrying is false, and the timeout timer
                    // reports it).
                    if (retrying) {
                        if (retryCount < maxRetries) {
                            retrying = true
                            val handler = Handler()
                            val retry: Runnable = object : Runnable {
                                override fun run() {
                                    retryCount++
                                    ToastUtils.showWarningToastApp("Retrying (" + retryCount + "/" + maxRetries + ")")
                                    RecordingTask(context, saveName, duration, downLoadingURL, externalPath).execute()
                                }
                            }
                            handler.postDelayed(retry, 10000)
                        } else {
                            retrying = false
                            failed = true
                            showStatus("failed")
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                failed = true
                showStatus("failed")
            }
            super.onPostExecute(result)
        }

        private fun startRecording(
            context: Context,
            duration: Long
        ) {
            // Clears any earlier recording or status notification before posting a new one.
            notificationManager?.cancelAll()
            secondaryNotificationManager?.cancelAll()
            if (!retrying)
                ToastUtils.showSuccessToastApp("Recording Started")
            notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            notificationBuilder = NotificationCompat.Builder(context)
            // Android O and later need a channel, so the notification is built with CHANNEL_ID
            // after the low importance channel is created; older versions use the compat builder.
            // Progress stays indeterminate until the timer below replaces it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val recordChannel =
                    NotificationChannel(CHANNEL_ID, "Recording...", NotificationManager.IMPORTANCE_LOW)
                notification =
                    Notification.Builder(context)
                        .setContentTitle("Recording")
                        .setContentText("Recording...")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setChannelId(CHANNEL_ID)
                        .setProgress(100, 0, true)
                        .build()

                // Create a NotificationChannel
                notificationManager?.createNotificationChannel(recordChannel)
                notificationManager?.notify(
                    notificationId,
                    notification
                )
            }
            else {
                notificationBuilder!!.setContentTitle("Recording")
                notificationBuilder?.setProgress(100,0, true)
                notificationBuilder?.setContentText("Recording...")
                notificationBuilder?.setSmallIcon(R.drawable.ic_record)
                notificationManager?.notify(
                    notificationId,
                    notificationBuilder!!.build()
                )
            }
            timeoutTimer?.cancel()
            // Polls once a second, for up to 20 seconds, until doInBackground sets downloading.
            // The progress timer starts only then, so connection time does not count toward the
            // displayed time.
            timeoutTimer = object : CountDownTimer(20000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    Log.e("onTick", "Testing:$millisUntilFinished")
                    if (downloading) {
                        Log.e("download started", "Testing:$millisUntilFinished")
                        cancel()
                        // Runs for the whole duration in milliseconds. For example, 90000 gives
                        // about 90 ticks, and the title ends in formatDuration(90) = "00:01:30".
                        progressTimer = object : CountDownTimer(duration, 1000){
                            override fun onTick(millis: Long) {
                                // tickCount is shared across tasks and reset only when a fresh
                                // recording starts, so elapsed keeps counting across retries; it
                                // starts at 1 so the first tick shows 00:00:01.
                                val elapsed = tickCount++

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    notification =
                                        Notification.Builder(context)
                                            .setContentTitle("Recording.. " + formatDuration(elapsed) + " - " + formatDuration(duration / 1000))
                                            .setSmallIcon(R.mipmap.ic_launcher)
                                            .setChannelId(CHANNEL_ID)
                                            .setSound(null, null)
                                            .build()

                                    val recordChannel =
                                        NotificationChannel(CHANNEL_ID, "Recording...", NotificationManager.IMPORTANCE_LOW)
                                    // Create a NotificationChannel
                                    notificationManager?.createNotificationChannel(recordChannel)
                                    notificationManager?.notify(
                                        notificationId,
                                        notification
                                    )
                                }
                                else
                                {
                                    notificationBuilder?.setContentText("Recording..." + formatDuration(elapsed) + " - " + formatDuration(duration / 1000))
                                    notificationManager?.notify(
                                        notificationId,
                                        notificationBuilder!!.build()
                                    )
                                }
                                // completed is set by showStatus("completed"), so this stops the
                                // timer when the stream ends before the time does.
                                if (completed) {
                                    notificationManager?.cancelAll()
                                    progressTimer?.cancel()
                                }
                                reportStatus("processing")
                            }

                            override fun onFinish() {
                                notificationManager?.cancelAll()
                                progressTimer?.cancel()
                                // Setting finished makes the read loop stop, and onPostExecute
                                // then reports completed.
                                finished = true
                            }
                        }.start()
                    }
                }

                // Runs only if downloading never became true within 20 seconds. A failure is shown
                // here when the server refused a fresh request; a connection error goes to the
                // retry path instead.
                override fun onFinish() {
                    this.cancel()
                    if (!retrying) {
                        if (failed)
                            showStatus("failed")
                    }
                }
            }.start()
        }

        // Stops the recording notification and both timers, then posts the outcome under id 456,
        // separate from the recording notification's id. Toasts are skipped while retrying.
        private fun showStatus(status: String) {
            notificationManager?.cancelAll()
            progressTimer?.cancel()
            // The 20 second timer would otherwise start the progress timer of an ended download.
            timeoutTimer?.cancel()
            progressBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
            progressBuilder?.setSmallIcon(R.mipmap.ic_launcher)
            progressBuilder?.setContentTitle("Live Recording")
            if (status == "completed") {
                reportStatus("completed")
                completed = true
                progressBuilder?.setContentText("Download Completed")
                if (!retrying)
                    ToastUtils.showSuccessToastApp("Download Completed")
            } else if (status == "failed") {
                    reportStatus("failed")
                progressBuilder?.setContentText("Download Failed")
                if (!retrying)
                    ToastUtils.showWarningToastApp("Downloading Failed")
            } else if (status == "stopped") {
                reportStatus("stopped")
                progressBuilder?.setContentText("Downloading Stopped")
                if (!retrying)
                    ToastUtils.showWarningToastApp("Downloading Stopped")
            }

            secondaryNotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            secondaryNotificationManager?.notify(456, progressBuilder?.build())
        }

        fun reportStatus(status: String) {
            // Saves the status string through AppPreferences: "processing" on each tick, or the
            // final outcome.
            AppPreferences.instance.setCurrentRecording(status)
        }
    }
    private var notification: Notification? = null
    var notificationManager: NotificationManager? = null
    var secondaryNotificationManager: NotificationManager? = null
    private var notificationBuilder: NotificationCompat.Builder? = null
    private var progressBuilder: NotificationCompat.Builder? = null
    var timeoutTimer: CountDownTimer? = null
    var progressTimer: CountDownTimer? = null
    val notificationId = 12345 // Notification ID
    private const val CHANNEL_ID = "ksjadf87"
    // Elapsed seconds shown in the recording notification
    private var tickCount = 1L
}
