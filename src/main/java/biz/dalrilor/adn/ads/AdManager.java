/*
 * Keeps a single AdManager in a nested holder class and hands out new BetaTestProvider objects
 * through createNewImpl, each a BetaTestConfig built from the given context and name. The
 * constructor checks the holder and refuses to build a second instance.
 */
package biz.dalrilor.adn.ads;

import android.content.Context;

import unnamed.ErrorReporter;

import xyz.calretra.common.v2.singleton.IAbstractManager;

/**
 * Singleton manager that creates BetaTestProvider instances.
 */
public class AdManager extends IAbstractManager<BetaTestProvider> {

    /**
     * Guards against creating a second instance.
     */
    public AdManager() {
        // While the holder's static field is still being initialized, its instance is null, so
        // that first construction passes; any later construction finds the stored instance and
        // fails.
        if (SingletonHolder.getInstance() != null) {
            ErrorReporter.report("Singleton ...");
            // Throwing null raises a NullPointerException, so construction ends right after the
            // report.
            throw null;
        }
    }

    /**
     * Creates a new BetaTestProvider implementation for the given context and name.
     *
     * @param context  The context in which the ad manager is being used.
     * @param testName The name passed to the new BetaTestProvider.
     * @return A new instance of BetaTestProvider.
     */
    @Override
    public BetaTestProvider createNewImpl(Context context, String testName) {
        return new BetaTestConfig(context, testName);
    }

    /**
     * Gets the singleton instance of AdManager.
     *
     * @return The singleton instance of AdManager.
     */
    public static AdManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * SingletonHolder is a utility class used to hold the singleton instance of AdManager.
     */
    public static class SingletonHolder {
        /**
         * Runs once, when the JVM initializes SingletonHolder on its first use, for example the
         * first AdManager.getInstance call.
         */
        public static AdManager instance = new AdManager();

        /**
         * Gets the singleton instance of AdManager.
         *
         * @return The singleton instance of AdManager.
         */
        public static AdManager getInstance() {
            return instance;
        }
    }
}
