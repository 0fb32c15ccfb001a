package com.mironix.android.rt.impl.ws;

import android.content.Context;
import android.text.format.DateUtils;

import com.mironix.android.api.MironixActivity;
import com.mironix.android.rt.impl.LogUtil;
import com.mironix.android.rt.impl.config.WSUrl;
import com.mironix.android.rt.impl.error.exception.InvalidConfigurationException;
import com.mironix.android.rt.impl.model.ProjectBO;
import com.mironix.android.rt.impl.tasks.HTTPPostRequestTask;
import com.mironix.android.rt.impl.tasks.IOnRequestExecuted;
import com.mironix.android.rt.impl.util.AndroidSDKUtil;
import com.mironix.android.rt.impl.util.CryptoTool;
import com.mironix.android.rt.impl.util.FileManager;
import com.mironix.android.rt.impl.util.JsonParser;
import com.mironix.android.rt.impl.ws.model.ProjectReq;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.client.methods.HttpPost;

/**
 * This class organizes the updating and loading of the projectConfig. The access to the webservice is indirect , because the
 * data will be sent to the controller. After execution, the Project config will be stored at the SDCard.
 */
public class ProjectConfigController<T extends MironixActivity> extends AbstractController implements IOnRequestExecuted {

    private static final String DEFAULT_FILENAME = "prjcfg";

    private static final String PREFIX = "projectConfig";

    /**
     * The one shared instance. Every getInstance call writes its secret onto it, so all holders
     * use the secret passed most recently.
     */
    private static ProjectConfigController instance;

    private ProjectConfigController(String pProjectSecret) {
        super(pProjectSecret);
    }

    /**
     * Only the first call uses its argument to construct; later calls replace projectSecret on the
     * existing object instead.
     */
    public static ProjectConfigController getInstance(String pProjectSecret) {
        if (instance == null) {
            instance = new ProjectConfigController(pProjectSecret);
        } else {
            instance.setProjectSecret(pProjectSecret);
        }
        return instance;
    }

    /**
     * Updates the projectConfig, if it is older than 24h.
     */
    public void updateProjectConfig(T pContext, Long pHttpRequestTimeout) throws InvalidConfigurationException {
        try {
            if (AndroidSDKUtil.networkConnectionActive(pContext)) {
                // Only update if the projectConfig-file is older than 24 hours
                if (FileManager.fileTimestampOlderThan(pContext, generateFilename(), DateUtils.DAY_IN_MILLIS)) {
                    // Unlike getProjectBO, this takes the SD card copy whenever it exists, without
                    // comparing creation dates with the jar copy.
                    ProjectBO currentConfig = loadProjectConfigFromSDCard(pContext);

                    // If there is currently no config on the SDCard, try
                    // loading it from the jar
                    if (currentConfig == null) {
                        currentConfig = loadProjectConfigFromJar();
                    }

                    if (currentConfig != null) {
                        // If there is a config, request a new one
                        ProjectReq projectReq = new ProjectReq();
                        projectReq.setProjectid(currentConfig.getId());
                        // The token covers the secret, project id and data checksum. The purchase
                        // id and last argument are null here.
                        projectReq.setChecksum(CryptoTool.calcAccessToken(projectSecret, currentConfig.getId(), currentConfig.getDatachecksum(),
                            null, null));
                        projectReq.setDatachecksum(currentConfig.getDatachecksum());

                        HttpPost httpPost = createHttpPost(WSUrl.getProjectConfigUrl(), JsonParser.serializeProjectReq(projectReq));
                        // The response comes back to requestExecuted with generateFilename() as
                        // pFileName, so it is stored under the name loadProjectConfigFromSDCard
                        // reads.
                        HTTPPostRequestTask task = new HTTPPostRequestTask(pContext, this, generateFilename(), true, null,
                                pHttpRequestTimeout);
                        runningTasks.add(task);
                        LogUtil.logD(this, "Updating Project Config" + " in HttpPostRequestTask" + task.toString());
                        task.execute(httpPost);
                    } else {
                        // This is thrown inside the try below, so it is caught and logged there
                        // and never reaches the caller.
                        throw new InvalidConfigurationException("Could not load project specific data");
                    }

                }
            }
        } catch (Exception ex) {
            LogUtil.logD(this, "Updating Project Config failed: ", ex);
        }
    }

    /**
     * Loads either the project config file from the SDCard or the JAR file, whichever file is more up to date. In case there is a config on the SDCard, the creation date of both
     * files is compared and the newer, more up to date config file is loaded. If there are no valid config files - null is returned.
     */
    public ProjectBO getProjectBO(T pContext) {
        // Both sources are decrypted and parsed on every call.
        ProjectBO sdCardProjectConfig = loadProjectConfigFromSDCard(pContext);
        ProjectBO jarProjectConfig = loadProjectConfigFromJar();

        // If there is a more up to date project config on the SDCard, load it
        // (projectConfig)
        // Otherwise prefer the jar (e.g. disaster recovery, plain SDK/config
        // without then delivered auto-update and SDCard)
        return ((sdCardProjectConfig != null) && ((jarProjectConfig == null) || (sdCardProjectConfig.getCreationDate() > jarProjectConfig.getCreationDate()))) ? sdCardProjectConfig
                : jarProjectConfig;
    }

    private ProjectBO loadProjectConfigFromJar() {
        ProjectBO result = null;
        BufferedReader reader = null;
        InputStreamReader ir = null;
        try {
            // If the resource is missing, in is null and the reader constructor throws. That is
            // caught below and null is returned.
            InputStream in = this.getClass().getResourceAsStream("/config/" + generateFilename());
            ir = new InputStreamReader(in, Charset.forName("UTF-8"));
            reader = new BufferedReader(ir);
            String line = null;
            StringBuilder builder = new StringBuilder();
            // readLine drops line breaks, so a ciphertext split over several lines is joined into
            // one string before decryption.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            // The jar resource uses the same encrypted format as the SD card file, keyed by
            // projectSecret.
            String plainString = CryptoTool.decrypt(projectSecret, builder.toString());
            result = JsonParser.deserializeProjectBO(plainString);
        } catch (Exception ex) {
            LogUtil.logD(ProjectConfigController.class, "Loading Project from jar failed:", ex);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    LogUtil.logD(ProjectConfigController.class, "Closing Buffered Reader after loading project from jar failed: ", ex);
                }
            }
            if (ir != null) {
                try {
                    ir.close();
                } catch (Exception ex) {
                    LogUtil.logD(ProjectConfigController.class, "Closing inputStream Reader after loading project from jar failed: ", ex);
                }

            }
        }

        return result;
    }

    @Override
    public <T extends MironixActivity> void requestExecuted(T pContext, String pResponseString, String pFileName) {
        try {
            // Only a non-empty response overwrites the file. An empty one leaves the old file and
            // its timestamp, so the next update call asks again. A null response is ignored
            // silently.
            if ((pResponseString != null) && !pResponseString.isEmpty()) {
                String encryptedPrjString = CryptoTool.encrypt(projectSecret, pResponseString);
                FileManager.saveToSdCard(pContext, pFileName, encryptedPrjString, Charset.forName("UTF-8"));
                LogUtil.logD(this, "Project config updated");
            } else if (pResponseString != null) {
                LogUtil.logD(this, "Project config update sucessfull, but no changes supplied");
            }
        } catch (Exception ex) {
            LogUtil.logD(this, "Storing project config file to sdcard failed: ", ex);
        }
    }

    /**
     * Loads the project file from the SDCard using the previously generated filename. If the file does not exist, or if there are any errors, null is returned
     */
    private ProjectBO loadProjectConfigFromSDCard(T pContext) {
        ProjectBO result = null;
        try {
            String encryptedString = FileManager.readFromSdCard(pContext, generateFilename(), Charset.forName("UTF-8"));
            String plainString = CryptoTool.decrypt(projectSecret, encryptedString);
            // A null or empty decryption result gives null, the same as a missing file.
            if ((plainString != null) && !plainString.isEmpty()) {
                result = JsonParser.deserializeProjectBO(plainString);
            }
        } catch (Exception e) {
            LogUtil.logD(this, "Loading project config from sdcard failed: ", e);
        }
        return result;
    }

    /**
     * Convenience method to delete the ProjectBO config file
     */
    public boolean deleteProjectConfig(final Context pContext) {
        // Afterwards getProjectBO falls back to the jar copy.
        return FileManager.deleteFile(pContext, generateFilename());
    }

    @Override
    protected String getDefaultFilename() {
        return DEFAULT_FILENAME;
    }

    @Override
    protected String getFilePrefix() {
        return PREFIX;
    }
}
