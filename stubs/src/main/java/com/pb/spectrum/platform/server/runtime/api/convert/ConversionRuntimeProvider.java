// Stand-in for the platform's ConversionRuntimeProvider: converts field values between the base types
// - string, integer, long, float, double, boolean, bigdecimal, date (LocalDate, java.sql.Date), time
// (LocalTime, java.sql.Time) and datetime (LocalDateTime, java.sql.Timestamp, java.util.Date) - with
// java.text and java.time. A string is read, or a value written as a string, with the pattern given,
// else the option "type_converter.<date|time|datetime|integer|double>.pattern", else ISO dates and
// plain numbers; numbers follow the locale given, else the configured one. A null value follows the
// option "null.value.action.<string|boolean|numeric|dates>" (PassNull unless FailForNull); a failed
// conversion follows the configured action: UseDefaultValue gives the option
// "type_converter.<type>.default.value", read as ISO or plain, and the other actions throw. The
// configuration is the one published through ConversionRuntimePublisher, which extends this class;
// options passed with a call take precedence over the published ones.
package com.pb.spectrum.platform.server.runtime.api.convert;

import com.g1.dcg.stage.type.ConversionConfiguration;
import com.g1.dcg.stage.type.FailedTransformationAction;
import com.g1.dcg.stage.type.NullValueTransformationAction;
import com.g1.dcg.stage.type.TypeConverterException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ConversionRuntimeProvider {

    private enum Kind {
        STRING("string", "string"), INTEGER("integer", "numeric"), LONG("long", "numeric"),
        FLOAT("float", "numeric"), DOUBLE("double", "numeric"), BIGDECIMAL("bigdecimal", "numeric"),
        BOOLEAN("boolean", "boolean"), DATE("date", "dates"), TIME("time", "dates"), DATETIME("datetime", "dates");

        /** The type's name in the option keys. */
        final String key;
        final String nullGroup;

        Kind(String key, String nullGroup) {
            this.key = key;
            this.nullGroup = nullGroup;
        }

        boolean numeric() {
            return "numeric".equals(nullGroup);
        }

        /** The key of the pattern option for strings of this type; null for none. */
        String patternKey() {
            if (this == DATE || this == TIME || this == DATETIME) {
                return "type_converter." + key + ".pattern";
            }
            if (this == INTEGER || this == LONG) {
                return "type_converter.integer.pattern";
            }
            return numeric() ? "type_converter.double.pattern" : null;
        }
    }

    private static final Map<Class<?>, Kind> KINDS = new HashMap<>();

    static {
        KINDS.put(String.class, Kind.STRING);
        KINDS.put(Integer.class, Kind.INTEGER);
        KINDS.put(int.class, Kind.INTEGER);
        KINDS.put(Long.class, Kind.LONG);
        KINDS.put(long.class, Kind.LONG);
        KINDS.put(Float.class, Kind.FLOAT);
        KINDS.put(float.class, Kind.FLOAT);
        KINDS.put(Double.class, Kind.DOUBLE);
        KINDS.put(double.class, Kind.DOUBLE);
        KINDS.put(BigDecimal.class, Kind.BIGDECIMAL);
        KINDS.put(Boolean.class, Kind.BOOLEAN);
        KINDS.put(boolean.class, Kind.BOOLEAN);
        KINDS.put(LocalDate.class, Kind.DATE);
        KINDS.put(java.sql.Date.class, Kind.DATE);
        KINDS.put(LocalTime.class, Kind.TIME);
        KINDS.put(Time.class, Kind.TIME);
        KINDS.put(LocalDateTime.class, Kind.DATETIME);
        KINDS.put(Timestamp.class, Kind.DATETIME);
        KINDS.put(Date.class, Kind.DATETIME);
    }

    private static final String ISO_DATE = "yyyy-MM-dd";
    private static final String ISO_TIME = "HH:mm:ss";
    private static final String ISO_DATETIME = "yyyy-MM-dd'T'HH:mm:ss";

    /** The configuration last published. */
    protected volatile ConversionConfiguration configuration = new ConversionConfiguration();

    /**
     * @return whether values of the one type can be converted to the other: any type to itself or a
     *         supertype; among the base types, any to and from string, numbers and booleans to one
     *         another, datetime to date or time, and date to datetime
     * @throws TypeConverterException if a type is missing
     */
    public boolean canConvert(Class<?> fromType, Class<?> toType) throws TypeConverterException {
        if (fromType == null || toType == null) {
            throw new TypeConverterException("A conversion needs both a source and a target type");
        }
        Kind from = KINDS.get(fromType);
        Kind to = KINDS.get(toType);
        return toType.isAssignableFrom(fromType) || from != null && to != null && convertible(from, to);
    }

    private static boolean convertible(Kind from, Kind to) {
        if (from == to || from == Kind.STRING || to == Kind.STRING) {
            return true;
        }
        if (from.numeric() || from == Kind.BOOLEAN) {
            return to.numeric() || to == Kind.BOOLEAN;
        }
        return from == Kind.DATETIME && (to == Kind.DATE || to == Kind.TIME) || from == Kind.DATE && to == Kind.DATETIME;
    }

    /**
     * @param locale  the locale of the string side; null for the configured one
     * @param pattern the pattern of the string side; null or empty for the one configured for the type
     * @param options options that take precedence over the published ones; may be null
     * @throws ConversionRuntimeException if the types cannot be converted at all, or the value cannot
     *                                    and the configured action is not UseDefaultValue
     */
    public Serializable convert(Serializable value, Class<?> toType, Locale locale, String pattern,
            Map<String, Serializable> options) throws ConversionRuntimeException {
        if (toType == null) {
            throw new ConversionRuntimeException("A conversion needs a target type");
        }
        ConversionConfiguration config = this.configuration;
        Map<String, Serializable> settings = new HashMap<>(config.getOptions());
        if (options != null) {
            settings.putAll(options);
        }
        Kind to = KINDS.get(toType);
        if (value == null) {
            Object action = to == null ? null : settings.get("null.value.action." + to.nullGroup);
            if (!NullValueTransformationAction.FailForNull.name().equals(action)) {
                return null;
            }
            return failed(config, settings, to, toType, "A null value is not allowed for type " + to.key);
        }
        if (toType.isInstance(value)) {
            return value;
        }
        Kind from = KINDS.get(value.getClass());
        if (from == null || to == null || !convertible(from, to)) {
            throw new ConversionRuntimeException("Cannot convert " + value.getClass().getName() + " to " + toType.getName());
        }
        Kind patterned = from == Kind.STRING ? to : from;
        if (pattern == null || pattern.isEmpty()) {
            Object option = patterned.patternKey() == null ? null : settings.get(patterned.patternKey());
            pattern = option == null || option.toString().isEmpty() ? null : option.toString();
        }
        Locale effectiveLocale = locale != null ? locale : config.getLocale();
        try {
            if (from == Kind.STRING) {
                return wrap(parse((String) value, to, effectiveLocale, pattern), toType);
            }
            Object canonical = canonical(value);
            if (to == Kind.STRING) {
                return format(canonical, from, effectiveLocale, pattern);
            }
            return wrap(convertValue(canonical, from, to), toType);
        } catch (ParseException | RuntimeException e) {
            return failed(config, settings, to, toType, "Cannot convert '" + value + "' to " + to.key + ": " + e.getMessage());
        }
    }

    private static Serializable failed(ConversionConfiguration config, Map<String, Serializable> settings, Kind to,
            Class<?> toType, String message) throws ConversionRuntimeException {
        FailedTransformationAction action = config.getDefaultAction();
        if (action != FailedTransformationAction.UseDefaultValue) {
            throw new ConversionRuntimeException(message + " (" + action + ")");
        }
        Object text = settings.get("type_converter." + to.key + ".default.value");
        if (text == null) {
            throw new ConversionRuntimeException(message + "; there is no default value for type " + to.key);
        }
        try {
            return wrap(parse(text.toString(), to, null, null), toType);
        } catch (ParseException | RuntimeException e) {
            throw new ConversionRuntimeException(message + "; the default value '" + text + "' is not of type " + to.key, e);
        }
    }

    /** The value as String, Number, Boolean, LocalDate, LocalTime or LocalDateTime. */
    private static Object canonical(Object value) {
        if (value instanceof java.sql.Date) {
            return ((java.sql.Date) value).toLocalDate();
        }
        if (value instanceof Time) {
            return ((Time) value).toLocalTime();
        }
        if (value instanceof Timestamp) {
            return ((Timestamp) value).toLocalDateTime();
        }
        if (value instanceof Date) {
            return LocalDateTime.ofInstant(((Date) value).toInstant(), ZoneId.systemDefault());
        }
        return value;
    }

    private static Serializable wrap(Object canonical, Class<?> toType) {
        if (toType == java.sql.Date.class) {
            return java.sql.Date.valueOf((LocalDate) canonical);
        }
        if (toType == Time.class) {
            return Time.valueOf((LocalTime) canonical);
        }
        if (toType == Timestamp.class) {
            return Timestamp.valueOf((LocalDateTime) canonical);
        }
        if (toType == Date.class) {
            return Date.from(((LocalDateTime) canonical).atZone(ZoneId.systemDefault()).toInstant());
        }
        return (Serializable) canonical;
    }

    private static Object convertValue(Object value, Kind from, Kind to) {
        switch (to) {
        case DATE:
            return from == Kind.DATE ? value : ((LocalDateTime) value).toLocalDate();
        case TIME:
            return from == Kind.TIME ? value : ((LocalDateTime) value).toLocalTime();
        case DATETIME:
            return from == Kind.DATETIME ? value : ((LocalDate) value).atStartOfDay();
        case BOOLEAN:
            return value instanceof Boolean ? value : decimal((Number) value).signum() != 0;
        default:
            Number number = value instanceof Boolean ? ((Boolean) value ? 1 : 0) : (Number) value;
            return toNumber(number, to);
        }
    }

    private static BigDecimal decimal(Number number) {
        return number instanceof BigDecimal ? (BigDecimal) number : new BigDecimal(number.toString());
    }

    /** Whole targets take whole numbers in range only; a finite number may not overflow a float or double. */
    private static Number toNumber(Number number, Kind to) {
        boolean floating = number instanceof Double || number instanceof Float;
        switch (to) {
        case INTEGER:
            return decimal(number).intValueExact();
        case LONG:
            return decimal(number).longValueExact();
        case BIGDECIMAL:
            return decimal(number);
        case FLOAT:
            float f = floating ? number.floatValue() : decimal(number).floatValue();
            if (Float.isInfinite(f) && !Double.isInfinite(number.doubleValue())) {
                throw new ArithmeticException("out of the range of float");
            }
            return f;
        default:
            double d = floating ? number.doubleValue() : decimal(number).doubleValue();
            if (Double.isInfinite(d) && !floating) {
                throw new ArithmeticException("out of the range of double");
            }
            return d;
        }
    }

    private static Object parse(String text, Kind to, Locale locale, String pattern) throws ParseException {
        String trimmed = text.trim();
        switch (to) {
        case STRING:
            return text;
        case BOOLEAN:
            switch (trimmed.toLowerCase(Locale.ROOT)) {
            case "true": case "yes": case "y": case "1":
                return Boolean.TRUE;
            case "false": case "no": case "n": case "0":
                return Boolean.FALSE;
            default:
                throw new ParseException("not a boolean", 0);
            }
        case DATE:
            return LocalDate.parse(trimmed, dateFormatter(pattern != null ? pattern : ISO_DATE, locale));
        case TIME:
            return LocalTime.parse(trimmed, dateFormatter(pattern != null ? pattern : ISO_TIME, locale));
        case DATETIME:
            return LocalDateTime.parse(trimmed, dateFormatter(pattern != null ? pattern : ISO_DATETIME, locale));
        default:
            if (pattern == null && locale == null) {
                return toNumber(new BigDecimal(trimmed), to);
            }
            NumberFormat format = numberFormat(locale, pattern, true);
            ParsePosition position = new ParsePosition(0);
            Number number = format.parse(trimmed, position);
            if (number == null || position.getIndex() != trimmed.length()) {
                throw new ParseException("not a number of the pattern or locale", Math.max(position.getErrorIndex(), 0));
            }
            return toNumber(number, to);
        }
    }

    private static String format(Object value, Kind from, Locale locale, String pattern) {
        switch (from) {
        case DATE:
        case TIME:
        case DATETIME:
            String iso = from == Kind.DATE ? ISO_DATE : from == Kind.TIME ? ISO_TIME : ISO_DATETIME;
            return dateFormatter(pattern != null ? pattern : iso, locale).format((TemporalAccessor) value);
        case BOOLEAN:
            return value.toString();
        default:
            Number number = (Number) value;
            boolean finite = !(number instanceof Double || number instanceof Float) || Double.isFinite(number.doubleValue());
            if (pattern == null && locale == null) {
                return number instanceof BigDecimal ? ((BigDecimal) number).toPlainString() : number.toString();
            }
            NumberFormat format = numberFormat(locale, pattern, false);
            if (!finite) {
                return format.format(number.doubleValue());
            }
            BigDecimal decimal = decimal(number);
            if (pattern == null) {
                format.setMinimumFractionDigits(Math.max(0, decimal.scale()));
            }
            return format.format(decimal);
        }
    }

    /** Strict, so that a day the month does not have fails; a year without an era is of the current era. */
    private static DateTimeFormatter dateFormatter(String pattern, Locale locale) {
        return new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(pattern)
                .parseDefaulting(ChronoField.ERA, 1).toFormatter(locale != null ? locale : Locale.ROOT)
                .withResolverStyle(ResolverStyle.STRICT);
    }

    /**
     * The pattern with the locale's symbols, else the locale's number format with all fraction digits
     * and, if grouping is false, no grouping separators; it reads exact decimals.
     */
    private static NumberFormat numberFormat(Locale locale, String pattern, boolean grouping) {
        Locale symbols = locale != null ? locale : Locale.ROOT;
        NumberFormat format;
        if (pattern != null) {
            format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(symbols));
        } else {
            format = NumberFormat.getNumberInstance(symbols);
            format.setGroupingUsed(grouping);
            format.setMaximumFractionDigits(Integer.MAX_VALUE);
        }
        if (format instanceof DecimalFormat) {
            ((DecimalFormat) format).setParseBigDecimal(true);
        }
        return format;
    }
}
