/*
 * Downloads the file at a URL passed by the launching intent into a PDF named after the current
 * time, shows percent progress, then finishes with a result intent. onCreate reads the "url",
 * "type" and "length" extras and calls initControls. initControls wires the cancel button and
 * starts the DownloadFile task. The task streams bytes in the background, publishes a percent
 * string after each chunk to updateProgress, and hands "done" or null to finishWithResult. The
 * URL, type, expected length and output filename are activity fields that the inner task reads,
 * and it also writes the filename.
 */
package com.garmerel.palsons_derma.novalesnc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garmerel.palsons_derma.novalesnc.R;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Screen that downloads the file at the "url" extra into a PDF on shared storage and returns its
 * path with status "done", status "failed" if the download breaks off, or status "cancel" if the
 * user cancels.
 */
public class ActivityDownload extends AppCompatActivity {
    /**
     * Taken from the "url" extra and passed as the task's only parameter.
     */
    private String urlString;
    /**
     * Copied unchanged into the result intent under "type", so the caller can tell which download
     * finished.
     */
    private String type;
    /**
     * Expected size in bytes, used as the divisor for percent progress; if more bytes arrive than
     * this states, the published percent goes above 100.
     */
    private int fileLength = 0;

    ProgressBar progressBar;
    TextView percentText;
    Button cancelButton;

    private Context context;
    /**
     * Set by the task just before the output file is opened, so a failure while connecting returns
     * an empty "file" extra.
     */
    private String filename="";
    /**
     * Kept in a field so the cancel button can stop the running download.
     */
    private DownloadFile downloadTask;

    public void initControls(){
        progressBar=findViewById(R.id.progressDownload);
        percentText=findViewById(R.id.txtPercent);
        cancelButton=findViewById(R.id.btnCancel);
        // Cancel returns RESULT_OK with a status, so callers must read the "status" extra rather
        // than the result code.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("status","abort");
                // This second putExtra replaces the value stored under the same key, so the caller
                // receives status "cancel".
                returnIntent.putExtra("status","cancel");
                // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so
                // finishWithResult never runs and this handler's intent is the only result; the
                // read loop also stops at its next isCancelled check.
                downloadTask.cancel(true);
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });
        // Assigned during onCreate, before any click can be handled, so the cancel handler always
        // finds a task.
        downloadTask = new DownloadFile();
        downloadTask.execute(urlString);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        // Touches outside the window don't close the activity, so it ends only through the cancel
        // button or the task's result.
        this.setFinishOnTouchOutside(false);

        context = this;
        urlString=getIntent().getStringExtra("url");
        type=getIntent().getStringExtra("type");
        // The "length" extra must be a decimal integer string; a missing or non-numeric value
        // throws here and onCreate does not complete.
        fileLength=Integer.parseInt(getIntent().getStringExtra("length"));
        // Runs after the extras are read, because it starts the download with urlString and the
        // task divides by fileLength.
        initControls();
    }

    /**
     * Takes the URL as its only parameter, publishes percent values as strings, and returns "done"
     * or null.
     */
    class DownloadFile extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();

                connection.connect();

                // file name is the current time in seconds
                String timestamp = String.valueOf(System.currentTimeMillis()/1000);
                // For example, a clock of 12345678 ms gives 12345 seconds and the path
                // "sdcard/12345.pdf"; two downloads started in the same second write to the same
                // path, and the later one replaces the earlier file.
                filename="sdcard/"+timestamp+".pdf";
                // try-with-resources closes both streams even when a read or write throws, before
                // the exception reaches the outer catch.
                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(filename)) {

                    Log.e("length",""+fileLength);

                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    // Each read fills up to 1024 bytes, and can return fewer. The loop ends at end
                    // of stream (-1) or once the task is cancelled, leaving a partial file in that
                    // case.
                    while (!isCancelled() && (count = input.read(data)) != -1) {
                        total += count;
                        // total is a long, so total*100 cannot overflow an int for large files;
                        // with fileLength 4096 and full 1024-byte reads the values are 25, 50, 75
                        // and 100, and integer division turns 1000 of 3000 bytes into 33.
                        int progress = (int) (total * 100 / fileLength);
                        // onProgressUpdate receives this string on the UI thread, and
                        // updateProgress parses it back to an int.
                        publishProgress(""+progress);
                        output.write(data, 0, count);
                    }

                    output.flush();
                }
                // Also reached when cancellation ended the loop, but a cancelled task's result
                // never reaches onPostExecute.
                return "done";
            } catch (Exception e) {
                // Any exception lands here and the task returns null. Causes include a malformed
                // URL, network or file errors, and a fileLength of zero in the percent division.
                Log.e("Ex Donwload", e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // result is "done" after a whole download and null after a failure.
            finishWithResult(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            updateProgress(values);
        }

        /**
         * Any non-null result maps to "done" and null maps to "failed". Both cases return type and
         * filename with RESULT_OK.
         */
        protected void finishWithResult(String result) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("status",result != null ? "done" : "failed");
            returnIntent.putExtra("type", type);
            returnIntent.putExtra("file", filename);
            setResult(RESULT_OK,returnIntent);
            finish();
        }

        protected void updateProgress(String... strings) {
            // The same percent string drives the bar and the label, for example "50" sets the bar
            // to 50 and shows "50%".
            progressBar.setProgress(Integer.parseInt(strings[0]));
            percentText.setText(strings[0]+"%");
        }
    }
}
