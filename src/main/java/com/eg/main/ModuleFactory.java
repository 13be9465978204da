package com.eg.main;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates the modules from their names and finds them again by name.
 */
public class ModuleFactory
{
    /** Module names are class names relative to this package. */
    public static final String MODULE_PACKAGE = "com.eg.app.";

    private final Map<String, Module> modules = new LinkedHashMap<String, Module>();

    public Module create(String name) throws ReflectiveOperationException
    {
        Module module = (Module) Class.forName(MODULE_PACKAGE + name).getDeclaredConstructor().newInstance();
        modules.put(name, module);
        return module;
    }

    /**
     * Returns the module created under name, or null.
     */
    public Module get(String name)
    {
        return modules.get(name);
    }
}
