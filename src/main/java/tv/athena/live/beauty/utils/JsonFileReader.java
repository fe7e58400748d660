/*
 * Loads a JSON file from a path and maps it with Gson onto a class given by the caller. It returns
 * null when the file is missing or anything fails, and the reader is closed in a finally block
 * whenever it was opened.
 */
package tv.athena.live.beauty.utils;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class JsonFileReader<TYPE> {
    private static final String LOG_TAG = "JsonFileReader";

    public TYPE readObjectFromJsonFile(String jsonFilePath, Class<TYPE> targetClass) {
        TYPE targetObj = null;

        BufferedReader bufferedReader = null;
        try {
            File myFile = new File(jsonFilePath);
            if (!myFile.exists()) {
                LogWrapper.info(LOG_TAG, "no file exist: " + jsonFilePath);
                return targetObj;
            }

            StringBuilder stringBuilder = new StringBuilder();
            bufferedReader = new BufferedReader(new FileReader(myFile));
            String thisLine;
            // Lines are joined without separators. JSON parsing tolerates this because line breaks
            // are only whitespace between tokens.
            while ((thisLine = bufferedReader.readLine()) != null) {
                stringBuilder.append(thisLine);
            }

            String jsonString = stringBuilder.toString();
            LogWrapper.info(LOG_TAG, "getObjectFromJsonFile: " + jsonString);

            Gson gson = new Gson();
            targetObj = gson.fromJson(jsonString, targetClass);
        } catch (Throwable e) {
            LogWrapper.errorWithThrowable(LOG_TAG, "getObjectFromJsonFile: exception:", e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable e) {
                    LogWrapper.errorWithThrowable(LOG_TAG, "getObjectFromJsonFile: reader.close() exception:", e);
                }
            }
        }
        return targetObj;
    }
}
