/*
 * A plain data holder whose fields are filled from outside; it has no logic of its own.
 */
package evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.model;

/**
 * The app data sent with the UPDATE_ACTION broadcast: service status, ads status and an update.
 */
public class AppDataResponse {
    public int status;
    public int adStatus;
    public Update update;

    public static class Update {
        /**
         * showUpdateDialog treats 2 as a required update.
         */
        public int type;
        public int versionCode;
        public String message;
    }
}
