package com.alvevel.smith.engine.util;

import com.alvevel.smith.SmithResources;
import com.alvevel.smith.engine.servlets.ApplicationServices;

/**
 * Utilities for memory resource handling.
 */
public class MemoryResourcesUtil {

    public static final String OUT_OF_MEMORY_PAGE = "/_error/outofmemory.jsp"; // Internal location of the out of memory page.

    /**
     * The limit of the configuration in use, so a reloaded configuration applies at once. The
     * value is in kilobytes, as checkFreeMemory multiplies it by 1024.
     */
    public static int getFreeMemoryLimit() {
        return ApplicationServices.getInstanceConfig().getServerSettings().getFreeMemoryLimit();
    }


    private static long getAppsFreeMemory() {
        Runtime runtime = Runtime.getRuntime();
        // Counts heap not yet claimed from the JVM. For example, max 512 MB, total 256 MB and free
        // 56 MB give 312 MB.
        return runtime.freeMemory() + (runtime.maxMemory() - runtime.totalMemory());
    }


    /**
     * Check the free memory available. If the memory is lower than the limit, it returns the path to an error page
     * to dispatch to.
     * @return The path to the out of memory error page, or null if no dispatch to be made.
     */
    public static String checkFreeMemory() {
      String outOfMemoryPage = null;
      // The 1024L literal makes the product a long, so large limits do not overflow int.
      if (getAppsFreeMemory() < (getFreeMemoryLimit() * 1024L)) {
        // Free memory is low.
        // If the system is configured with a primary out of memory page, use this one.
        // Otherwise, use the internal out of memory page.
        outOfMemoryPage = ApplicationServices.getInstanceConfig().getServerSettings().getOutOfMemoryPage();
        // A configured out-of-memory page takes precedence over the internal one.
        if (outOfMemoryPage == null) {
          outOfMemoryPage = SmithResources.getInternalResourcePath(OUT_OF_MEMORY_PAGE);
        }
      }

      return outOfMemoryPage;
    }

}
