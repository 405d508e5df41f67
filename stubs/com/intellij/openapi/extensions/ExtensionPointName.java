// Stand-in for the host IDE (not the real platform): only what the plug-in and the example call.
package com.intellij.openapi.extensions;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The implementations registered for a point: those named in every META-INF/plugin.xml on the
 * class path (one instance each, made on first use), then those registered at run time.
 */
public final class ExtensionPointName<T> {
  private static final Map<String, List<String>> ourDeclared = readPluginDescriptors();
  private static final Map<String, List<Object>> ourExtensions = new HashMap<>();

  private final String myName;

  public ExtensionPointName(String name) {
    myName = name;
  }

  @SuppressWarnings("unchecked")
  public List<T> getExtensionList() {
    synchronized (ourExtensions) {
      return new ArrayList<>((List<T>)extensions());
    }
  }

  public void registerExtension(T extension) {
    synchronized (ourExtensions) {
      extensions().add(extension);
    }
  }

  private List<Object> extensions() {
    return ourExtensions.computeIfAbsent(myName, name -> {
      List<Object> result = new ArrayList<>();
      for (String className : ourDeclared.getOrDefault(name, Collections.emptyList())) {
        try {
          // An element with none of the three class attributes gives an empty class name, which
          // fails to load and ends in IllegalStateException here; the platform instead fills a
          // bean of the point's declared class from such an element.
          Class<?> implementation = Class.forName(className);
          try {
            result.add(implementation.getField("INSTANCE").get(null)); // a Kotlin object
          }
          catch (NoSuchFieldException e) {
            var constructor = implementation.getDeclaredConstructor();
            constructor.setAccessible(true);
            result.add(constructor.newInstance());
          }
        }
        catch (ReflectiveOperationException e) {
          throw new IllegalStateException("Cannot create extension " + className, e);
        }
      }
      return result;
    });
  }

  /** Point name ("defaultExtensionNs" + "." + tag) to implementation class names, in file order. */
  private static Map<String, List<String>> readPluginDescriptors() {
    Map<String, List<String>> result = new HashMap<>();
    try {
      for (URL url : Collections.list(ExtensionPointName.class.getClassLoader().getResources("META-INF/plugin.xml"))) {
        NodeList groups = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.openStream()).getElementsByTagName("extensions");
        for (int i = 0; i < groups.getLength(); i++) {
          Element group = (Element)groups.item(i);
          for (Node node = group.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element extension)) continue;
            String className = extension.getAttribute("implementation");
            if (className.isEmpty()) className = extension.getAttribute("serviceImplementation");
            if (className.isEmpty()) className = extension.getAttribute("implementationClass");
            // Every child element is added in file order, because this stub ignores the order and
            // id attributes; in the platform, order="first" moves an extension ahead of the
            // others.
            result.computeIfAbsent(group.getAttribute("defaultExtensionNs") + "." + extension.getTagName(), k -> new ArrayList<>()).add(className);
          }
        }
      }
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot read plugin descriptors", e);
    }
    return result;
  }
}
