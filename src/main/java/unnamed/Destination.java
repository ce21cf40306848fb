/*
 * Defines value types that share the Destination interface. Targets without parameters are
 * field-less classes whose equality depends only on the runtime class, while targets with
 * parameters carry strings and compare field by field through Equality.isEqual. Each type pairs
 * equals with a hashCode that agrees with it and a toString that names the target and its fields.
 * Constructors that take an int mask and a DefaultConstructorMarker fill omitted arguments with
 * defaults chosen by mask bits, then delegate to the full constructor, which null-checks required
 * strings with getClass.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public interface Destination {
    // Kotlin callers name the targets without arguments as values: each such target is also a constant of the
    // same name.
    BindPhone BindPhone = new BindPhone();
    /**
     * These interface constants are separate objects from each class's INSTANCE field, so ==
     * between them is false; equals is class-based, though, and treats them as the same target.
     */
    FlashOffers FlashOffers = new FlashOffers();
    Invite Invite = new Invite();
    Ledger Ledger = new Ledger();
    Login Login = new Login();
    MeituanOffers MeituanOffers = new MeituanOffers();
    RebateDelivery RebateDelivery = new RebateDelivery();
    Records Records = new Records();
    Register Register = new Register();
    Reset Reset = new Reset();
    Rules Rules = new Rules();
    Settings Settings = new Settings();
    Tabs Tabs = new Tabs();

    /**
     * Has no fields, so equals depends only on the runtime class: any two BindPhone objects are
     * equal.
     */
    public static final class BindPhone implements Destination {
        public static final BindPhone INSTANCE = new BindPhone();

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof BindPhone)) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            // A fixed constant shared by all instances, which keeps hashCode in line with the
            // class-only equals.
            return 313742681;
        }

        @Override
        public String toString() {
            // Prints the bare name with no parentheses, unlike the targets that carry fields.
            return "BindPhone";
        }
    }

    /**
     * Field-less target with class-only equality; the INSTANCE field and the interface constant
     * are different objects that still compare equal.
     */
    public static final class FlashOffers implements Destination {
        public static final FlashOffers INSTANCE = new FlashOffers();

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof FlashOffers)) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            // The hash is constant, the same for every FlashOffers object.
            return -1127973425;
        }

        @Override
        public String toString() {
            return "FlashOffers";
        }
    }

    /**
     * Stateless target; equality, hash and text never vary between Invite objects.
     */
    public static final class Invite implements Destination {
        public static final Invite INSTANCE = new Invite();

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof Invite)) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            // A fixed value; it only has to stay constant so that equal objects hash alike.
            return -1430908447;
        }

        @Override
        public String toString() {
            return "Invite";
        }
    }

    /**
     * Another stateless target: any Ledger equals any other, including one made with new.
     */
    public static final class Ledger implements Destination {
        public static final Ledger INSTANCE = new Ledger();

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof Ledger)) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            // An unchanging constant that matches the class-only equals.
            return -1353871295;
        }

        @Override
        public String toString() {
            return "Ledger";
        }
    }

    /**
     * Stateless target whose equality depends on the class alone.
     */
    public static final class Login implements Destination {
        public static final Login INSTANCE = new Login();

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof Login)) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            // The same constant for every Login, as equals requires.
            return 233722257;
        }

        @Override
        public String toString() {
            return "Login";
        }
    }

    /**
     * Stateless target; its toString is the class's simple name.
     */
    public static final class MeituanOffers implements Destination {
        public static final MeituanOffers INSTANCE = new MeituanOffers();

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof MeituanOffers)) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            // A fixed hash shared by all instances.
            return -569466786;
        }

        @Override
        public String toString() {
            return "MeituanOffers";
        }
    }

    /**
     * Carries one phone string; equality and hash depend on it alone, so two objects for the same
     * number are interchangeable as keys.
     */
    public static final class PhoneCode implements Destination {
        public final String phone;

        public PhoneCode(String phone) {
            this.phone = phone;
            // getClass() on a null phone throws NullPointerException, so construction with null
            // fails.
            phone.getClass();
        }

        public final String getPhone() {
            return this.phone;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof PhoneCode)) {
                return false;
            }
            PhoneCode phoneCode = (PhoneCode) other;
            // Compares the phone strings through Equality.isEqual; there are no other fields to
            // check.
            if (!Equality.isEqual(this.phone, phoneCode.phone)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Equal phones give equal hashes; for example, "12" hashes to 49 * 31 + 50 = 1569.
            return this.phone.hashCode();
        }

        @Override
        public String toString() {
            return "Code(phone=" + this.phone + ")";
        }
    }

    /**
     * Pairs a required title with an activityId that may be null; both take part in equality and
     * hashing.
     */
    public static final class OfferWeb implements Destination {
        public final String title;
        public final String activityId;

        public OfferWeb(String title, String activityId) {
            this.title = title;
            this.activityId = activityId;
            // Only title is null-checked, so OfferWeb(t, null) is a valid value.
            title.getClass();
        }

        public final String getTitle() {
            return this.title;
        }

        public final String getActivityId() {
            return this.activityId;
        }

        /**
         * Mask bit 2 replaces activityId with null, so mask 2 gives OfferWeb(title, null) whatever
         * was passed; title has no default bit.
         */
        public OfferWeb(String title, String activityId, int mask, DefaultConstructorMarker marker) {
            this(title, (mask & 2) != 0 ? null : activityId);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof OfferWeb)) {
                return false;
            }
            OfferWeb offerWeb = (OfferWeb) other;
            if (!Equality.isEqual(this.title, offerWeb.title)) {
                return false;
            }
            // Both fields must match, so two offers with the same title but different activityId
            // values are distinct.
            if (!Equality.isEqual(this.activityId, offerWeb.activityId)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // A null activityId adds 0, so OfferWeb("A", null) hashes to 31 * 65 = 2015.
            return (31 * this.title.hashCode()) + (this.activityId == null ? 0 : this.activityId.hashCode());
        }

        @Override
        public String toString() {
            // A null activityId prints as the text null.
            return "OfferWeb(title=" + this.title + ", activityId=" + this.activityId + ")";
        }
    }

    /**
     * Stateless target; any RebateDelivery equals any other.
     */
    public static final class RebateDelivery implements Destination {
        public static final RebateDelivery INSTANCE = new RebateDelivery();

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof RebateDelivery)) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            // A constant hash, consistent with class-only equality.
            return -229344369;
        }

        @Override
        public String toString() {
            return "RebateDelivery";
        }
    }

    /**
     * Wraps one required id string, which alone decides equality and hash.
     */
    public static final class RebateDetail implements Destination {
        public final String id;

        public RebateDetail(String id) {
            this.id = id;
            // A null id throws NullPointerException here, so a constructed object never holds a
            // null id.
            id.getClass();
        }

        public final String getId() {
            return this.id;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof RebateDetail)) {
                return false;
            }
            RebateDetail rebateDetail = (RebateDetail) other;
            if (!Equality.isEqual(this.id, rebateDetail.id)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Delegates to the id string; for example, id "7" hashes to 55.
            return this.id.hashCode();
        }

        @Override
        public String toString() {
            return "RebateDetail(id=" + this.id + ")";
        }
    }

    /**
     * Holds a status string that defaults to "pending" when omitted.
     */
    public static final class RebateOrders implements Destination {
        public final String status;

        public RebateOrders() {
            // Delegates with "pending", so new RebateOrders() equals new RebateOrders("pending").
            this("pending");
        }

        public RebateOrders(String status) {
            this.status = status;
            status.getClass();
        }

        public final String getStatus() {
            return this.status;
        }

        public RebateOrders(String status, int mask, DefaultConstructorMarker marker) {
            // Mask bit 1 swaps the status argument for "pending"; mask 0 keeps what was passed.
            this((mask & 1) != 0 ? "pending" : status);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof RebateOrders)) {
                return false;
            }
            RebateOrders rebateOrders = (RebateOrders) other;
            if (!Equality.isEqual(this.status, rebateOrders.status)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // The same as status.hashCode(), so all default-constructed objects share one hash.
            return this.status.hashCode();
        }

        @Override
        public String toString() {
            return "RebateOrders(status=" + this.status + ")";
        }
    }

    /**
     * All fields are non-null. Omitted values default to empty strings rather than null.
     */
    public static final class RebateSearch implements Destination {
        public final String query;
        public final String platform;
        public final String city;

        public final String getQuery() {
            return this.query;
        }

        public final String getPlatform() {
            return this.platform;
        }

        public final String getCity() {
            return this.city;
        }

        /**
         * Bits 1, 2 and 4 of mask default query, platform and city to "". Mask 7 blanks
         * all three, and mask 0 keeps every argument.
         */
        public RebateSearch(String query, String platform, String city, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? "" : query, (mask & 2) != 0 ? "" : platform, (mask & 4) != 0 ? "" : city);
        }

        public RebateSearch(String query, String platform, String city) {
            // All arguments are checked before any field is set, so a null throws before
            // assignment.
            query.getClass();
            platform.getClass();
            city.getClass();
            this.query = query;
            this.platform = platform;
            this.city = city;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof RebateSearch)) {
                return false;
            }
            RebateSearch rebateSearch = (RebateSearch) other;
            // Fields are compared in declaration order, and the first mismatch returns false.
            if (!Equality.isEqual(this.query, rebateSearch.query)) {
                return false;
            }
            if (!Equality.isEqual(this.platform, rebateSearch.platform)) {
                return false;
            }
            if (!Equality.isEqual(this.city, rebateSearch.city)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Polynomial hash with base 31 over query, platform and city, so swapping values
            // normally changes the hash.
            return (((this.query.hashCode() * 31) + this.platform.hashCode()) * 31) + this.city.hashCode();
        }

        @Override
        public String toString() {
            // Defaulted fields print empty; for example, mask 7 gives RebateSearch(query=,
            // platform=, city=).
            return "RebateSearch(query=" + this.query + ", platform=" + this.platform + ", city=" + this.city + ")";
        }
    }

    /**
     * Stateless target; the class alone decides equality.
     */
    public static final class Records implements Destination {
        public static final Records INSTANCE = new Records();

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof Records)) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            // A constant hash for every Records object.
            return 2009044586;
        }

        @Override
        public String toString() {
            return "Records";
        }
    }

    /**
     * Stateless target compared by class alone.
     */
    public static final class Register implements Destination {
        public static final Register INSTANCE = new Register();

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof Register)) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            // A fixed constant, equal for all Register objects.
            return -2035106949;
        }

        @Override
        public String toString() {
            return "Register";
        }
    }

    /**
     * Stateless target; any Reset equals any other.
     */
    public static final class Reset implements Destination {
        public static final Reset INSTANCE = new Reset();

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof Reset)) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            // A constant, so every Reset lands in the same hash bucket.
            return 238976887;
        }

        @Override
        public String toString() {
            return "Reset";
        }
    }

    /**
     * Stateless target with class-only equality.
     */
    public static final class Rules implements Destination {
        public static final Rules INSTANCE = new Rules();

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof Rules)) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            // The same fixed hash for all Rules objects.
            return 239446815;
        }

        @Override
        public String toString() {
            return "Rules";
        }
    }

    /**
     * Stateless target; Settings objects are interchangeable under equals.
     */
    public static final class Settings implements Destination {
        public static final Settings INSTANCE = new Settings();

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof Settings)) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            // A constant hash that matches the class-only equals.
            return 89737467;
        }

        @Override
        public String toString() {
            return "Settings";
        }
    }

    /**
     * Four required strings, platform first; equality, hash and text use all four in declaration
     * order.
     */
    public static final class Storefront implements Destination {
        public final String platform;
        public final String section;
        public final String city;
        public final String cityName;

        public final String getPlatform() {
            return this.platform;
        }

        public final String getSection() {
            return this.section;
        }

        public final String getCity() {
            return this.city;
        }

        public final String getCityName() {
            return this.cityName;
        }

        public Storefront(String platform, String section, String city, String cityName, int mask, DefaultConstructorMarker marker) {
            // Bits 2, 4 and 8 default section, city and cityName to ""; no bit covers platform, so
            // mask 14 keeps only the platform that was passed.
            this(platform, (mask & 2) != 0 ? "" : section, (mask & 4) != 0 ? "" : city, (mask & 8) != 0 ? "" : cityName);
        }

        public Storefront(String platform, String section, String city, String cityName) {
            // A null in any of the four throws NullPointerException before the first field is
            // written.
            platform.getClass();
            section.getClass();
            city.getClass();
            cityName.getClass();
            this.platform = platform;
            this.section = section;
            this.city = city;
            this.cityName = cityName;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Storefront)) {
                return false;
            }
            Storefront storefront = (Storefront) other;
            // Each field check can end the comparison early with false; all four must match for
            // true.
            if (!Equality.isEqual(this.platform, storefront.platform)) {
                return false;
            }
            if (!Equality.isEqual(this.section, storefront.section)) {
                return false;
            }
            if (!Equality.isEqual(this.city, storefront.city)) {
                return false;
            }
            if (!Equality.isEqual(this.cityName, storefront.cityName)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // A base-31 polynomial over the fields in order, so Storefront("a","b","","") and
            // Storefront("b","a","","") normally hash apart.
            return (((((this.platform.hashCode() * 31) + this.section.hashCode()) * 31) + this.city.hashCode()) * 31) + this.cityName.hashCode();
        }

        @Override
        public String toString() {
            // Defaulted fields appear empty, as in Storefront(platform=p, section=, city=,
            // cityName=).
            return "Storefront(platform=" + this.platform + ", section=" + this.section + ", city=" + this.city + ", cityName=" + this.cityName + ")";
        }
    }

    /**
     * Stateless target; any Tabs equals any other.
     */
    public static final class Tabs implements Destination {
        public static final Tabs INSTANCE = new Tabs();

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof Tabs)) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            // The same fixed hash for every Tabs object.
            return 977595478;
        }

        @Override
        public String toString() {
            return "Tabs";
        }
    }
}
