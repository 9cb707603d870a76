package com.welberel.agecalculator.model.result;

/**
 * One row of a result list: a label and the value shown beside it.
 */
public class ResultItem {

    private final String name;
    private final String value;

    public ResultItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
