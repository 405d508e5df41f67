// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.openapi.application;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The running IDE: its services, and the event thread, which here is the calling one. */
public class Application {
  private final Map<Class<?>, Object> myServices = new ConcurrentHashMap<>();

  public void invokeAndWait(Runnable runnable) {
    runnable.run();
  }

  /**
   * One instance per application. A {@link State} component first loads its options from
   * &lt;idea.config.path&gt;/options/&lt;storage file&gt; when that file exists.
   */
  @SuppressWarnings("unchecked")
  public synchronized <T> T getService(Class<T> serviceClass) {
    Object service = myServices.get(serviceClass);
    if (service == null) {
      try {
        // Makes any class here; the platform gives null for an unregistered service.
        service = serviceClass.getDeclaredConstructor().newInstance();
        State state = serviceClass.getAnnotation(State.class);
        String configPath = System.getProperty("idea.config.path");
        if (state != null && configPath != null) {
          Path file = Path.of(configPath, "options", state.storages()[0].value());
          if (Files.exists(file)) loadState((PersistentStateComponent<Object>)service, state.name(), file);
        }
      }
      catch (Exception e) {
        throw new IllegalStateException("Cannot create service " + serviceClass.getName(), e);
      }
      myServices.put(serviceClass, service);
    }
    return (T)service;
  }

  /** Reads &lt;component name="..."&gt;&lt;option name="..." value="..."/&gt;&lt;/component&gt; into a new state bean. */
  private static void loadState(PersistentStateComponent<Object> component, String name, Path file) throws Exception {
    NodeList components = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()).getElementsByTagName("component");
    for (int i = 0; i < components.getLength(); i++) {
      Element element = (Element)components.item(i);
      if (!name.equals(element.getAttribute("name"))) continue;
      Object state = component.getState().getClass().getDeclaredConstructor().newInstance();
      NodeList options = element.getElementsByTagName("option");
      for (int j = 0; j < options.getLength(); j++) {
        Element option = (Element)options.item(j);
        for (PropertyDescriptor property : Introspector.getBeanInfo(state.getClass()).getPropertyDescriptors()) {
          if (property.getName().equals(option.getAttribute("name")) && property.getWriteMethod() != null) {
            property.getWriteMethod().invoke(state, parse(option.getAttribute("value"), property.getPropertyType()));
          }
        }
      }
      component.loadState(state);
    }
  }

  private static Object parse(String value, Class<?> type) {
    // Only boolean and int are converted, unlike the platform's serializer, which handles many
    // types.
    if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(value);
    if (type == int.class || type == Integer.class) return Integer.parseInt(value);
    return value;
  }
}
