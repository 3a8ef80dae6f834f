// Stand-in for Fit's DataType: the kinds of history data, each with one named field.
package com.google.android.gms.fitness.data;

import java.util.Collections;
import java.util.List;

public class DataType {
    public static final DataType TYPE_WEIGHT = new DataType("weight");
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("steps");
    public static final DataType TYPE_ACTIVITY_SEGMENT = new DataType("activity");
    public static final DataType AGGREGATE_ACTIVITY_SUMMARY = new DataType("activity");

    private final List<Field> fields;

    private DataType(String fieldName) {
        this.fields = Collections.singletonList(new Field(fieldName));
    }

    public List<Field> getFields() {
        return fields;
    }
}
