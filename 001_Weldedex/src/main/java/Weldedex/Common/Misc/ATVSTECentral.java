/*
 * Holds the objects the whole application shares in static fields, each read and replaced through
 * a static getter and setter pair. The nested logger fans text out to a set of writers, starting
 * with the console, through four PrintWriters that each filter by a fixed level. The application
 * name and the labeler are created on their first read, under the class lock, if no setter has
 * given one. The other fields stay null until their setter runs, so callers of those getters
 * depend on start-up having set them first.
 */
package Weldedex.Common.Misc;

import Weldedex.Common.Compute.itMessageConstructor;
import Weldedex.Common.Compute.itModulesConstructor;
import Weldedex.Common.Compute.itWeldedexApplication;
import Weldedex.Common.GUI.ObjectLabeler.DefaultEnglishObjectLabeler;
import Weldedex.Common.GUI.ObjectLabeler.itObjectLabeler;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Properties;

/**
 * Static registry of the objects shared by the whole application: logger,
 * labeler, icon creator, application, constructors and MIDI controler.
 * It is used before any GUI exists (e.g. while the host scans the plug-in).
 */
public class ATVSTECentral {

    /**
     * Logger with four levels: logN writes only when N <= the current level.
     */
    public static class clLogger {

        /**
         * The one sink behind all four level writers; writers added or removed later through
         * addLogger and removeLogger receive every text that passes the level filter.
         */
        private final clMultipleOutputStream out = new clMultipleOutputStream();
        /**
         * With the default of 3, log1 to log3 write and log4 is dropped until setLevel(4) or
         * higher.
         */
        private int level = 3;

        /**
         * Autoflush is on, so each println flushes the shared sink; each PrintWriter keeps its own
         * level writer, so one held before setLevel still obeys the new level.
         */
        public final PrintWriter log1 = new PrintWriter(new clLevelWriter(1), true);
        public final PrintWriter log2 = new PrintWriter(new clLevelWriter(2), true);
        public final PrintWriter log3 = new PrintWriter(new clLevelWriter(3), true);
        public final PrintWriter log4 = new PrintWriter(new clLevelWriter(4), true);

        private clLogger() {
            // The console is the first output, through an OutputStreamWriter using the platform's
            // default charset.
            out.addWriter(new OutputStreamWriter(System.out));
        }

        public int getLevel() {
            return level;
        }

        /**
         * Any int is accepted: 4 or more lets every level write, 0 or less silences all four.
         */
        public void setLevel(int level) {
            this.level = level;
        }

        public void addLogger(Writer writer) {
            out.addWriter(writer);
        }

        public void removeLogger(Writer writer) {
            out.removeWriter(writer);
        }

        public boolean containsLogger(Writer writer) {
            return out.containsWriter(writer);
        }

        private class clLevelWriter extends Writer {
            private final int writerLevel;

            clLevelWriter(int writerLevel) {
                this.writerLevel = writerLevel;
            }

            @Override
            public void write(char[] buff, int off, int len) {
                // The level is read at each write, not when the writer is built; for example,
                // log4.println at level 3 writes nothing, yet its autoflush still reaches flush
                // below.
                if (writerLevel <= level) out.write(buff, off, len);
            }

            @Override
            public void flush() {
                // Flushing ignores the level, since it only pushes out text that already passed
                // the filter.
                out.flush();
            }

            /**
             * Closing does nothing, so closing one log PrintWriter leaves the shared sink open for
             * the other levels.
             */
            @Override
            public void close() {
            }
        }
    }

    /**
     * Built when the class loads, so logger() returns it even before any setter has run.
     */
    private static final clLogger logger = new clLogger();
    /**
     * Null means "not read yet"; setApplicationName(null) makes the next read load the properties
     * file again.
     */
    private static String applicationName = null;
    private static itObjectLabeler descriptor = null;
    private static itIconCreator iconCreator = null;
    private static itWeldedexApplication application = null;
    private static itModulesConstructor constructor = null;
    private static itMessageConstructor messageConstructor = null;
    private static itMidiDeviceTransmitter midiControler = null;
    private static itAutomationsMsgsLister automationsMsgsLister = null;
    private static itOutMsgsLister outMsgsLister = null;
    private static itReleaseMsgsLister releaseMsgsLister = null;
    private static itTriggersMsgsLister triggerMsgsLister = null;
    private static itMidiProducersLister midiProducersLister = null;

    public static clLogger logger() {
        return logger;
    }

    /**
     * The application's name: the product of application.properties until
     * the GUI sets it.
     */
    public static synchronized String ApplicationName() {
        if (applicationName == null) {
            Properties config = new Properties();
            // If the resource is missing, getResourceAsStream gives null: try-with-resources skips
            // closing a null resource, and load(null) throws a NullPointerException, which the
            // catch below takes.
            try (InputStream is = ATVSTECentral.class.getResourceAsStream("/application.properties")) {
                config.load(is);
            } catch (Exception ex) {
                logger.log1.println("Problem finding the application.properties file");
            }
            // After a failed load, config is empty, so the name becomes "?" and is kept, and the
            // file is not read again.
            applicationName = config.getProperty("application.product", "?");
        }
        return applicationName;
    }

    public static synchronized void setApplicationName(String name) {
        applicationName = name;
    }

    public static synchronized itObjectLabeler Descriptor() {
        // setDescriptor(null) makes the next read create a fresh default English labeler.
        if (descriptor == null) descriptor = new DefaultEnglishObjectLabeler();
        return descriptor;
    }

    public static synchronized void setDescriptor(itObjectLabeler labeler) {
        descriptor = labeler;
    }

    /**
     * Not synchronized and never created here: it returns null until setIconCreator has run.
     */
    public static itIconCreator IconCreator() {
        return iconCreator;
    }

    public static void setIconCreator(itIconCreator creator) {
        iconCreator = creator;
    }

    public static itWeldedexApplication Application() {
        return application;
    }

    public static void setApplication(itWeldedexApplication app) {
        application = app;
    }

    public static itModulesConstructor Constructor() {
        return constructor;
    }

    public static void setConstructor(itModulesConstructor modulesConstructor) {
        constructor = modulesConstructor;
    }

    public static itMessageConstructor MessageConstructor() {
        return messageConstructor;
    }

    public static void setMessageConstructor(itMessageConstructor msgConstructor) {
        messageConstructor = msgConstructor;
    }

    public static itMidiDeviceTransmitter midiControler() {
        return midiControler;
    }

    public static void setMidiControler(itMidiDeviceTransmitter controler) {
        midiControler = controler;
    }

    public static void setKnownAutomationsMsgsLister(itAutomationsMsgsLister lister) {
        automationsMsgsLister = lister;
    }

    public static void setKnownOutMsgsLister(itOutMsgsLister lister) {
        outMsgsLister = lister;
    }

    public static void setKnownReleaseMsgsLister(itReleaseMsgsLister lister) {
        releaseMsgsLister = lister;
    }

    public static void setKnownTriggerMsgsLister(itTriggersMsgsLister lister) {
        triggerMsgsLister = lister;
    }

    public static void setKnownMidiProducersLister(itMidiProducersLister lister) {
        midiProducersLister = lister;
    }
}
