// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.execution.configurations.coverage;

import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageRunner;
import com.intellij.coverage.CoverageSuite;
import com.intellij.execution.configurations.RunConfigurationBase;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** A configuration's coverage settings and current suite, made once by the engine that applies to it. */
public abstract class CoverageEnabledConfiguration {
  /**
   * The platform keeps this object in the run configuration's own user data; this stub keeps it in
   * a weak map keyed by the configuration object, so it is found only for that same instance.
   */
  private static final Map<RunConfigurationBase<?>, CoverageEnabledConfiguration> ourConfigurations =
    Collections.synchronizedMap(new WeakHashMap<>());

  private final RunConfigurationBase<?> myConfiguration;
  private final CoverageRunner myCoverageRunner;
  private CoverageSuite myCurrentCoverageSuite;

  protected CoverageEnabledConfiguration(RunConfigurationBase<?> configuration, CoverageRunner coverageRunner) {
    myConfiguration = configuration;
    myCoverageRunner = coverageRunner;
  }

  public static CoverageEnabledConfiguration getOrCreate(RunConfigurationBase<?> configuration) {
    return ourConfigurations.computeIfAbsent(configuration, c -> getEngine(c).createCoverageEnabledConfiguration(c));
  }

  public static CoverageEngine getEngine(RunConfigurationBase<?> configuration) {
    return CoverageEngine.EP_NAME.getExtensionList().stream().filter(engine -> engine.isApplicableTo(configuration)).findFirst()
      .orElseThrow(() -> new IllegalStateException("No coverage engine applies to " + configuration.getName()));
  }

  public RunConfigurationBase<?> getConfiguration() {
    return myConfiguration;
  }

  public CoverageRunner getCoverageRunner() {
    return myCoverageRunner;
  }

  public abstract String getCoverageFilePath();

  public CoverageSuite getCurrentCoverageSuite() {
    return myCurrentCoverageSuite;
  }

  public void setCurrentCoverageSuite(CoverageSuite suite) {
    myCurrentCoverageSuite = suite;
  }

  public long createTimestamp() {
    return System.currentTimeMillis();
  }
}
