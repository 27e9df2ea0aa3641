/*
 * Prints a message object as indented text in protobuf text-format style, using reflection.
 * toDebugString writes a "# " header and calls appendFields. appendFields walks the declared
 * no-argument get methods in sorted order, derives snake_case field names from list, map and
 * setter-backed getters, and passes each value to appendField. appendField expands lists and maps,
 * quotes and escapes strings, and recurses into nested messages and map entries two spaces deeper.
 * A field writer held by the message appends its content after the fields.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzix;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class TextFormatPrinter {

    /**
     * str follows "# " on the first line; each field then starts with a newline, so fields begin
     * on the following lines.
     */
    public static String toDebugString(LocationClientApi locationClientApi, String str) {
        StringBuilder sb = new StringBuilder();
        sb.append("# ");
        sb.append(str);
        appendFields(locationClientApi, sb, 0);
        return sb.toString();
    }

    public static final void appendField(StringBuilder sb, int indent, String fieldName, Object value) {
        // Repeated values print one line per element under the same name, and an empty list prints
        // nothing.
        if (value instanceof List) {
            for (Object element : (List) value) {
                appendField(sb, indent, fieldName, element);
            }
        } else if (value instanceof Map) {
            // Each map entry is printed through the Map.Entry branch as its own block.
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) value).entrySet()) {
                appendField(sb, indent, fieldName, entry);
            }
        } else {
            // indent counts spaces, and each nested level adds two.
            sb.append('\n');
            for (int i2 = 0; i2 < indent; i2++) {
                sb.append(' ');
            }
            sb.append(fieldName);
            if (value instanceof String) {
                sb.append(": \"");
                // Strings are first converted to zzix so that strings and zzix values share one
                // escaping path.
                sb.append(ProtoEscaper.escape(zzix.p((String) value)));
                sb.append('\"');
            } else if (value instanceof zzix) {
                sb.append(": \"");
                sb.append(ProtoEscaper.escape((zzix) value));
                sb.append('\"');
            } else if (value instanceof ProtoMessageBase) {
                // Nested message example at indent 0 with field "inner": the output is "\ninner
                // {", then its fields at indent 2, then "\n}".
                sb.append(" {");
                appendFields((ProtoMessageBase) value, sb, indent + 2);
                sb.append("\n");
                for (int i3 = 0; i3 < indent; i3++) {
                    sb.append(' ');
                }
                sb.append("}");
            } else if (value instanceof Map.Entry) {
                // A map entry prints as a block with "key" and "value" children two spaces deeper.
                sb.append(" {");
                Map.Entry entry = (Map.Entry) value;
                int childIndent = indent + 2;
                appendField(sb, childIndent, "key", entry.getKey());
                appendField(sb, childIndent, "value", entry.getValue());
                sb.append("\n");
                for (int i5 = 0; i5 < indent; i5++) {
                    sb.append(' ');
                }
                sb.append("}");
            } else {
                // Any other value uses toString, so an Integer 5 named count prints as "count: 5".
                sb.append(": ");
                sb.append(value.toString());
            }
        }
    }

    /**
     * Adds an underscore before each uppercase letter and lowercases it: "maxAgeMs" gives
     * "max_age_ms", and a leading capital gives a leading underscore ("Foo" gives "_foo").
     */
    public static final String toSnakeCase(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char charAt = str.charAt(i);
            if (Character.isUpperCase(charAt)) {
                sb.append("_");
            }
            sb.append(Character.toLowerCase(charAt));
        }
        return sb.toString();
    }

    public static void appendFields(LocationClientApi message, StringBuilder sb, int indent) {
        // methods without parameters, by name
        HashMap<String, Method> noArgMethods = new HashMap<>();
        // Keyed by name only, so for overloaded names one method is kept; it is used just to test
        // whether a setter name exists.
        HashMap<String, Method> allMethods = new HashMap<>();
        // The sorted set makes the output follow alphabetical getter names, not declaration order.
        TreeSet<String> getterNames = new TreeSet<>();
        for (Method method : message.getClass().getDeclaredMethods()) {
            allMethods.put(method.getName(), method);
            if (method.getParameterTypes().length == 0) {
                noArgMethods.put(method.getName(), method);
                if (method.getName().startsWith("get")) {
                    getterNames.add(method.getName());
                }
            }
        }
        for (String getterName : getterNames) {
            String suffix;
            if (getterName.startsWith("get")) {
                suffix = getterName.substring(3);
            } else {
                suffix = getterName;
            }
            // Example: getTagsList gives suffix "TagsList" and field "tags". OrBuilderList
            // accessors and a bare getList are excluded, and the return type must be exactly
            // java.util.List.
            if (suffix.endsWith("List") && !suffix.endsWith("OrBuilderList") && !suffix.equals("List")) {
                String listName = suffix.substring(0, 1).toLowerCase() + suffix.substring(1, suffix.length() - 4);
                Method listGetter = noArgMethods.get(getterName);
                if (listGetter != null && listGetter.getReturnType().equals(List.class)) {
                    appendField(sb, indent, toSnakeCase(listName), ProtoMessageBase.invokeGetter(listGetter, message));
                    continue;
                }
            }
            // Example: getLabelsMap gives field "labels", but only for a public, non-deprecated
            // getter returning exactly java.util.Map; otherwise the getter falls through to the
            // setter check below.
            if (suffix.endsWith("Map") && !suffix.equals("Map")) {
                String mapName = suffix.substring(0, 1).toLowerCase() + suffix.substring(1, suffix.length() - 3);
                Method mapGetter = noArgMethods.get(getterName);
                if (mapGetter != null && mapGetter.getReturnType().equals(Map.class) && !mapGetter.isAnnotationPresent(Deprecated.class) && Modifier.isPublic(mapGetter.getModifiers())) {
                    appendField(sb, indent, toSnakeCase(mapName), ProtoMessageBase.invokeGetter(mapGetter, message));
                    continue;
                }
            }
            // Getters with no matching declared setter are not printed.
            if (allMethods.get("set" + suffix) != null) {
                // skip the "...Bytes" accessor when a plain getter exists for the same field
                if (suffix.endsWith("Bytes")) {
                    // Example: when getNameBytes and getName both exist, NameBytes is skipped and
                    // the field prints once, from getName.
                    if (noArgMethods.containsKey("get" + suffix.substring(0, suffix.length() - 5))) {
                        continue;
                    }
                }
                // The first letter is lowercased before snake-casing: suffix "UserId" becomes
                // "userId", then "user_id".
                String fieldName = suffix.substring(0, 1).toLowerCase() + suffix.substring(1);
                Method getter = noArgMethods.get("get" + suffix);
                Method hasMethod = noArgMethods.get("has" + suffix);
                if (getter != null) {
                    Object value = ProtoMessageBase.invokeGetter(getter, message);
                    // When a has-method exists, it alone decides printing, so a set field holding
                    // a default value is still printed.
                    if (hasMethod == null) {
                        // without a has-method, fields holding their default value are not printed
                        if (value instanceof Boolean) {
                            if (!((Boolean) value).booleanValue()) {
                                continue;
                            }
                        } else if (value instanceof Integer) {
                            if (((Integer) value).intValue() == 0) {
                                continue;
                            }
                        } else if (value instanceof Float) {
                            // Comparing raw bits skips only +0.0, so -0.0 and NaN are printed.
                            if (Float.floatToRawIntBits(((Float) value).floatValue()) == 0) {
                                continue;
                            }
                        } else if (value instanceof Double) {
                            if (Double.doubleToRawLongBits(((Double) value).doubleValue()) == 0L) {
                                continue;
                            }
                        } else if (value instanceof String) {
                            if (value.equals("")) {
                                continue;
                            }
                        } else if (value instanceof zzix) {
                            if (value.equals(zzix.i)) {
                                continue;
                            }
                        } else if (value instanceof LocationClientApi) {
                            // Compared by identity with the default instance, so an equal but
                            // separate empty message is still printed.
                            if (value == ((LocationClientApi) value).getDefaultInstance()) {
                                continue;
                            }
                        } else if (value instanceof Enum) {
                            // An enum whose ordinal is 0 counts as the default and is skipped.
                            if (((Enum) value).ordinal() == 0) {
                                continue;
                            }
                        }
                    } else if (!((Boolean) ProtoMessageBase.invokeGetter(hasMethod, message)).booleanValue()) {
                        continue;
                    }
                    // The snake-case name is applied here, after the default checks.
                    appendField(sb, indent, toSnakeCase(fieldName), value);
                }
            }
        }
        if (message instanceof AbstractMessage) {
            throw null;
        }
        // The field writer's content is appended after the reflected fields, at the same indent.
        ProtoFieldWriter protoFieldWriter = ((ProtoMessageBase) message).fieldWriter;
        if (protoFieldWriter != null) {
            protoFieldWriter.appendTo(sb, indent);
        }
    }
}
