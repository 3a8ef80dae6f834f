// Stand-in for Fit's Field: a named field of a data type.
package com.google.android.gms.fitness.data;

public class Field {
    private final String name;

    Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
