package com.rensatec.cellscore.app;

import com.rensatec.cells.component.kit.common.Component;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the components the reactions act on: global ones by id, and page ones by page id and
 * component id.
 */
public final class ComponentManager {

    private static final Map<String, Object> sComponents = new HashMap<>();
    private static final Map<Integer, Map<String, Object>> sPageComponents = new HashMap<>();

    private ComponentManager() {
    }

    public static void add(String id, Object component) {
        sComponents.put(id, component);
    }

    public static Object get(String id) {
        return sComponents.get(id);
    }

    public static void addComponentToPage(int pageId, String id, Object component) {
        Map<String, Object> page = sPageComponents.get(pageId);
        if (page == null) {
            page = new HashMap<>();
            sPageComponents.put(pageId, page);
        }
        page.put(id, component);
    }

    public static void addComponentToPage(int pageId, Component component) {
        addComponentToPage(pageId, component.getId(), component);
    }

    public static Object get(int pageId, String id) {
        Map<String, Object> page = sPageComponents.get(pageId);
        return page == null ? null : page.get(id);
    }

    /**
     * Drops the components of a page, disposing the ones that hold resources.
     */
    public static void clearScreen(int pageId) {
        Map<String, Object> page = sPageComponents.remove(pageId);
        if (page == null) return;
        for (Object component : page.values()) {
            if (component instanceof Component) ((Component) component).dispose();
        }
    }
}
