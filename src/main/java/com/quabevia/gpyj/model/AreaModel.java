/*
 * Builds a three-level tree of named and coded areas: each top entry lists City children, and each
 * City lists County leaves that hold only a name and code.
 */
package com.quabevia.gpyj.model;

import java.util.ArrayList;
import java.util.List;

public class AreaModel {

    public String name;
    public String code;
    public List<City> children = new ArrayList<>();

    public static class City {

        public String name;
        public String code;
        public List<County> children = new ArrayList<>();

        public static class County {

            public String name;
            public String code;
        }
    }
}
