/*
 * Holds a contact card's properties in a multi-value map keyed by each element's runtime class,
 * plus a version that defaults to 3.0. The add methods either append under the element's class or,
 * through getPropertiesOr, replace every value stored under a given class. Typed getters wrap the
 * list for one class in a TypedPropertyList, whose reads are cast to that type. equals and
 * hashCode ignore the order of elements, so two cards holding the same elements in a different
 * order are equal.
 */
package unnamed;

import ezvcard.VCardVersion;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VCard implements Iterable<AbstractElement> {

    /**
     * Values are grouped by the class they were stored under; iteration, toString and hashCode go
     * through every group's values.
     */
    public final MultiValueMap<Class<? extends AbstractElement>, AbstractElement> properties = new MultiValueMap<>();
    public VCardVersion version;

    /**
     * Casts every element to cls and returns a read-only list; an element that is not of that type
     * throws ClassCastException.
     */
    public static <T> List<T> castAll(List<?> list, Class<T> cls) {
        List arrayList = new ArrayList(list.size());
        for (Object obj : list) {
            arrayList.add(cls.cast(obj));
        }
        return Collections.unmodifiableList(arrayList);
    }

    public VCard() {
        this(VCardVersion.V3_0);
    }

    public Geo addGeo(double latitude, double longitude) {
        Geo geo = new Geo(Double.valueOf(latitude), Double.valueOf(longitude));
        // Goes through replacement, so a card keeps only the most recently added Geo.
        addGeoProperty(geo);
        return geo;
    }

    public EmailValue addNamedProperty(String str, EmailType... types) {
        EmailValue emailValue = new EmailValue(str);
        // The given types are added to the new value before it is stored; passing none leaves its
        // type list as it was.
        emailValue.getTypes().addAll(Arrays.asList(types));
        addExperimentalProperty(emailValue);
        return emailValue;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        VCard vCard = (VCard) obj;
        // Versions are compared by identity, which is enough for enum constants.
        if (this.version != vCard.version) {
            return false;
        }
        if (this.properties.size() != vCard.properties.size()) {
            return false;
        }
        // For each class, the other card's list must hold the same elements as many times each, in
        // any order. For example, [a, a] against [a, b] fails when the second a cannot be removed
        // from the copy.
        for (Map.Entry entry : this.properties) {
            Class cls = (Class) entry.getKey();
            List list = (List) entry.getValue();
            List<AbstractElement> list2 = vCard.properties.getList(cls);
            if (list.size() != list2.size()) {
                return false;
            }
            List arrayList = new ArrayList(list2);
            for (AbstractElement element : (List<AbstractElement>) list) {
                if (!arrayList.remove(element)) {
                    return false;
                }
            }
        }
        return true;
    }

    public Label createLabel(String str) {
        Label label = new Label(str);
        addLabel(label);
        return label;
    }

    public VCard(VCardVersion version) {
        this.version = version;
    }

    @Override
    public int hashCode() {
        VCardVersion version = this.version;
        // Uses only the version and the sum of element hashes, so the result does not depend on
        // order, matching equals. For example, a null version gives 31 * 31 = 961, plus 1, plus
        // the sum.
        int hashCode = ((version == null ? 0 : version.hashCode()) + 31) * 31;
        Iterator it = this.properties.values().iterator();
        int i = 1;
        while (it.hasNext()) {
            i += ((AbstractElement) it.next()).hashCode();
        }
        return hashCode + i;
    }

    public List<Label> getLabels() {
        return getAllOfType(Label.class);
    }

    public Note addTextProperty(String str, NoteType... types) {
        Note note = new Note(str);
        note.getTypes().addAll(Arrays.asList(types));
        addNoteProperty(note);
        return note;
    }

    public SingleValueProperty getSingleValueProperty() {
        // First value stored under that class, or whatever getFirst returns when there is none.
        return (SingleValueProperty) getFirstOfType(SingleValueProperty.class);
    }

    public List<ListedProperty> getListedProperties() {
        return getAllOfType(ListedProperty.class);
    }

    public <T extends AbstractElement> List<T> getAllOfType(Class<T> cls) {
        // The returned list works on the list properties.getList gave for cls when the view was
        // created.
        return new TypedPropertyList<>(cls);
    }

    public <T extends AbstractElement> T getFirstOfType(Class<T> cls) {
        // Throws ClassCastException if the value stored under cls is not of that type.
        return cls.cast(this.properties.getFirst(cls));
    }

    public ExclusiveProperty getExclusiveProperty() {
        return (ExclusiveProperty) getFirstOfType(ExclusiveProperty.class);
    }

    public List<Note> getNotes() {
        return getAllOfType(Note.class);
    }

    public List<RepeatedProperty> getRepeatedProperties() {
        return getAllOfType(RepeatedProperty.class);
    }

    public List<AppendedProperty> getAppendedProperties() {
        return getAllOfType(AppendedProperty.class);
    }

    public VCardVersion getVersion() {
        return this.version;
    }

    public void addReplaceableProperty(ReplaceableProperty property) {
        // Replaces, rather than appends: the card keeps only this value for the class.
        getPropertiesOr(ReplaceableProperty.class, property);
    }

    public void addGeoProperty(Geo geo) {
        getPropertiesOr(Geo.class, geo);
    }

    public void addExclusiveProperty(ExclusiveProperty property) {
        getPropertiesOr(ExclusiveProperty.class, property);
    }

    public void setVersion(VCardVersion vCardVersion) {
        this.version = vCardVersion;
    }

    // Replaces all values of the given type with the given one and returns the previous values
    public <T extends AbstractElement> List<T> getPropertiesOr(Class<T> cls, T t) {
        return castAll(this.properties.replaceValues(cls, t), cls);
    }

    public void addRawProperty(RawProperty property) {
        addProperty(property);
    }

    public void addExperimentalProperty(EmailValue emailValue) {
        addProperty(emailValue);
    }

    @Override
    public Iterator<AbstractElement> iterator() {
        return this.properties.values().iterator();
    }

    public void addLabel(Label label) {
        addProperty(label);
    }

    public void addExtraProperty(ExtraProperty property) {
        addProperty(property);
    }

    public void addProperty(AbstractElement abstractElement) {
        // Stored under the element's runtime class, so a lookup finds it only by that exact class.
        this.properties.add(abstractElement.getClass(), abstractElement);
    }

    public void addNoteProperty(Note note) {
        addProperty(note);
    }

    public void addAppendedProperty(AppendedProperty property) {
        addProperty(property);
    }

    public List<RawProperty> getRawProperties() {
        return getAllOfType(RawProperty.class);
    }

    public List<CollectedProperty> getCollectedProperties() {
        return getAllOfType(CollectedProperty.class);
    }

    public List<EmailValue> getEmailValues() {
        return getAllOfType(EmailValue.class);
    }

    public List<ExtendedProperty> getExtendedProperties() {
        return getAllOfType(ExtendedProperty.class);
    }

    /**
     * Matches names without regard to case and returns a read-only copy; a null name matches
     * nothing.
     */
    public List<ExtendedProperty> getExtendedPropertiesByName(String str) {
        List arrayList = new ArrayList();
        for (ExtendedProperty property : getExtendedProperties()) {
            if (property.getPropertyName().equalsIgnoreCase(str)) {
                arrayList.add(property);
            }
        }
        return Collections.unmodifiableList(arrayList);
    }

    /**
     * Returns the first match in stored order, or null when none matches.
     */
    public ExtendedProperty getExtendedPropertyByName(String str) {
        for (ExtendedProperty property : getExtendedProperties()) {
            if (property.getPropertyName().equalsIgnoreCase(str)) {
                return property;
            }
        }
        return null;
    }

    public ReplaceableProperty getReplaceableProperty() {
        return (ReplaceableProperty) getFirstOfType(ReplaceableProperty.class);
    }

    public List<GroupedProperty> getGroupedProperties() {
        return getAllOfType(GroupedProperty.class);
    }

    public List<MultipleProperty> getMultipleProperties() {
        return getAllOfType(MultipleProperty.class);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("version=");
        sb.append(this.version);
        // Each element follows the version on its own line.
        for (AbstractElement abstractElement : this.properties.values()) {
            sb.append(TextUtils2.LINE_SEPARATOR);
            sb.append(abstractElement);
        }
        return sb.toString();
    }

    /**
     * Typed list over one class's stored values: get, set and remove cast what they return to the
     * type, and add stores the element unchanged.
     */
    public class TypedPropertyList<T extends AbstractElement> extends AbstractList<T> {
        public final Class<T> type;
        public final List<AbstractElement> items;

        public TypedPropertyList(Class<T> cls) {
            this.type = cls;
            this.items = VCard.this.properties.getList(cls);
        }

        @Override
        public T get(int i) {
            return castItem((AbstractElement) this.items.get(i));
        }

        @Override
        public T remove(int i) {
            return castItem((AbstractElement) this.items.remove(i));
        }

        @Override
        public T set(int i, T t) {
            return castItem((AbstractElement) this.items.set(i, t));
        }

        @Override
        public void add(int i, T t) {
            this.items.add(i, t);
        }

        public final T castItem(AbstractElement abstractElement) {
            return this.type.cast(abstractElement);
        }

        @Override
        public int size() {
            return this.items.size();
        }
    }
}
