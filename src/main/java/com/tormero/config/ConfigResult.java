/*
 * A mutable holder for one load outcome: where it came from, a success code, the data and an
 * optional ConfigException. getFrom and getResult are second names for source and resultCode.
 * toString prints all four fields.
 */
package com.tormero.config;

/**
 * One load result. The loader writes it with setSource/setResultCode/setError; listeners read
 * the same values as getFrom/getResult/getConfigException.
 */
public class ConfigResult<B> {
    /** 0 assets, 1 cache, 2 online */
    private int source;
    /** 1 success, 0 failure */
    private int resultCode;
    private B data;
    private ConfigException error;

    public void setSource(int source) {
        this.source = source;
    }

    public int getFrom() {
        return source;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * Returns the same field as getResultCode.
     */
    public int getResult() {
        return resultCode;
    }

    public void setData(B data) {
        this.data = data;
    }

    public B getData() {
        return data;
    }

    public void setError(ConfigException error) {
        this.error = error;
    }

    public ConfigException getConfigException() {
        return error;
    }

    @Override
    public String toString() {
        return "ConfigResult{source=" + source + ", resultCode=" + resultCode + ", data=" + data + ", error=" + error + "}";
    }
}
