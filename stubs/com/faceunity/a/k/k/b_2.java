package com.faceunity.a.k.k;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the FaceUnity SDK's prop container: the props currently loaded. */
public class b_2 {
    private final List<a_2> props = new ArrayList<>();

    /** Removes every prop. */
    public synchronized void a() {
        props.clear();
    }

    public synchronized void a(a_2 prop) {
        props.add(prop);
    }

    public synchronized List<a_2> b() {
        return new ArrayList<>(props);
    }
}
