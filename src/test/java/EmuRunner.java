import java.lang.reflect.InvocationTargetException;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;

/**
 * Test runner: starts the game in MicroEmulator's headless device once per JVM (memory record
 * stores, the emulator's own MIDlet class loader, as on a phone), and runs each test method on an
 * instance of the test class loaded by that same class loader, so the test sees the running game.
 */
public class EmuRunner extends BlockJUnit4ClassRunner {
    private static ClassLoader loader;

    public EmuRunner(Class<?> test) throws Exception {
        super(test);
    }

    protected Object createTest() throws Exception {
        synchronized (EmuRunner.class) {
            if (loader == null) {
                org.microemu.app.Headless.main(new String[] {"--appclasspath",
                        "target/classes" + java.io.File.pathSeparator + "target/test-classes", "CMIDlet"});
                for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == null; i++) {
                    Thread.sleep(50);
                }
                loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
            }
        }
        return loader.loadClass(getTestClass().getName()).newInstance();
    }

    protected Statement methodInvoker(final FrameworkMethod method, final Object test) {
        return new Statement() {
            public void evaluate() throws Throwable {
                try {
                    test.getClass().getMethod(method.getName()).invoke(test);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        };
    }
}
