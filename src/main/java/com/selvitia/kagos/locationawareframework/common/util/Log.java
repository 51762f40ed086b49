/*
 * Singleton wrapper over android.util.Log that sends a tag and message at debug, info, warning or
 * error level, chosen by level name. The instance starts with mainType DEBUG, the level print uses
 * until setMainType changes it.
 */
package com.selvitia.kagos.locationawareframework.common.util;

public class Log {
    private String mainType;

    private static Log instance;

    /**
     * Levels are matched with equals, so setMainType needs one of these exact strings; anything
     * else, null included, logs at debug.
     */
    private static String DEBUG = "DEBUG";
    private static String INFO = "INFO";
    private static String WARNING = "WARNING";
    private static String ERROR = "ERROR";

    private Log(){

    }

    public static Log getInstance() {
        if (instance == null) {
            synchronized (Log.class) {
                if (instance == null) {
                    instance = new Log();
                    instance.setMainType(DEBUG);
                }
            }
        }
        return instance;
    }

    public String getMainType() {
        return mainType;
    }

    public void setMainType(String mainType) {
        this.mainType = mainType;
    }

    /**
     * The final else sends any unmatched type to debug, so no message is dropped.
     */
    private void printLog(String name, String msg, String type){
        if(DEBUG.equals(type)){
            android.util.Log.d(name,msg);
        }else if(INFO.equals(type)){
            android.util.Log.i(name,msg);
        }else if(WARNING.equals(type)){
            android.util.Log.w(name,msg);
        }else if(ERROR.equals(type)){
            android.util.Log.e(name,msg);
        }else{
            android.util.Log.d(name,msg);
        }
    }

    public void debug(String name, String msg){
        this.printLog(name, msg, DEBUG);
    }

    public void info(String name, String msg){
        this.printLog(name, msg, INFO);
    }

    public void warning(String name, String msg){
        this.printLog(name, msg, WARNING);
    }

    public void error(String name, String msg){
        this.printLog(name, msg, ERROR);
    }

    /**
     * The level is read from mainType at call time, so a later setMainType changes every print
     * after it.
     */
    public void print(String name, String msg){
        this.printLog(name, msg, this.mainType);
    }

}
