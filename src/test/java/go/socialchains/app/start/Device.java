package go.socialchains.app.start;

/**
 * What the device gives the app and this JVM doesn't, set up before the app starts (each
 * Robolectric test class calls install() in @BeforeClass, which runs before the Application).
 */
public final class Device {
    private Device() {
    }

    public static void install() {
        DeviceKeyStore.install();
        // Android's VM names itself "Dalvik"; Retrofit reads that once, when its Platform class
        // loads, to deliver callbacks on the main thread as it does on a phone.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, Device.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
