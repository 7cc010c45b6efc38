package testsupport;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with httpclient's org.apache.http (not android-all's stale copy) and with the
 * stand-in servers loaded once, outside the sandboxes.
 */
public class SdkTestRunner extends RobolectricTestRunner {
  public SdkTestRunner(Class<?> testClass) throws InitializationError {
    super(testClass);
  }

  @Override
  protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
    return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
        .doNotAcquirePackage("org.apache.http.")
        .doNotAcquirePackage("standin.")
        .build();
  }
}
