/*
 * Supplies the LogLevel by asking the stored OfflineModule on each get(); no other dependency is
 * involved.
 */
package com.stripe.stripeterminal.dagger;

import com.stripe.loggingmodels.LogLevel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OfflineModule_ProvideLogLevelFactory implements Factory<LogLevel> {
  private final OfflineModule module;

  public OfflineModule_ProvideLogLevelFactory(OfflineModule module) {
    this.module = module;
  }

  @Override
  public LogLevel get() {
    return provideLogLevel(module);
  }

  public static OfflineModule_ProvideLogLevelFactory create(OfflineModule module) {
    return new OfflineModule_ProvideLogLevelFactory(module);
  }

  public static LogLevel provideLogLevel(OfflineModule instance) {
    // A null LogLevel from the module raises NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideLogLevel());
  }
}
