// Stand-in for the plug-in API server's card applications: apply and apply_quickscreen (step 0 checks
// the form and, for the quick screen, the pre-approved person of its finder file number; step 1 takes
// the terms and asks for a one-time passcode), apply_otp_request (sends a new passcode to the
// applicant's phone: Store.codesSent), apply_otp_submit (checks it, then decides by the income and the
// rules of data/apply.json, issuing a reference number and a credit line). An application is kept per session until it is decided.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class ApplyApi
{
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    private final Store store;
    private final JsonObject data;
    private final AtomicLong referenceNumbers;
    private final SecureRandom random = new SecureRandom();
    /** The application of each session (by its id), until it is decided. */
    private final Map<String, JsonObject> applications = new ConcurrentHashMap<>();

    private ApplyApi(Store store, Path dataFile) throws IOException
    {
        this.store = store;
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        referenceNumbers = new AtomicLong(data.get("first_reference_number").getAsLong());
    }

    /** Registers the request types of applications on the API, with the rules of the data file. */
    public static void register(PlugInApi api, Store store, Path dataFile) throws IOException
    {
        ApplyApi apply = new ApplyApi(store, dataFile);
        api.register("apply", apply::apply);
        api.register("apply_quickscreen", apply::apply);
        api.register("apply_otp_request", apply::otpRequest);
        api.register("apply_otp_submit", apply::otpSubmit);
    }

    private JsonObject apply(PlugInApi.Call call)
    {
        if (call.session == null)
        {
            return failure("Your session has ended. Please start again.");
        }
        JsonObject application = applications.get(call.session.id);
        if ("0".equals(string(call.request, "step")))
        {
            return submitForm(call);
        }
        if (!"1".equals(string(call.request, "step")) || application == null || !application.has("form")
            || !call.requestType.equals(string(application, "type")))
        {
            return failure("Please fill in the application form first.");
        }
        // the terms are accepted: the applicant's phone gets a passcode, by text only to a mobile phone
        JsonObject form = application.getAsJsonObject("form");
        String phone = string(form, "phone");
        JsonObject answer = new JsonObject();
        answer.addProperty("next_step", "otp_request");
        answer.add("phone_options", options("primary", "(***) ***-" + phone.substring(phone.length() - 4)));
        answer.add("delivery_methods", form.has("mobile_phone") ? options("sms", "Text message", "voice", "Phone call") : options("voice", "Phone call"));
        application.add("delivery_methods", answer.get("delivery_methods"));
        return answer;
    }

    /** Step 0: each field that fails its rule gets its message; a quick screen also needs its pre-approved person. */
    private JsonObject submitForm(PlugInApi.Call call)
    {
        JsonObject errors = new JsonObject();
        for (Map.Entry<String, JsonElement> rule : data.getAsJsonObject("field_rules").entrySet())
        {
            String value = string(call.request, rule.getKey());
            if (value == null || !value.matches(rule.getValue().getAsJsonArray().get(0).getAsString()))
            {
                errors.add(rule.getKey(), messages(rule.getValue().getAsJsonArray().get(1).getAsString()));
            }
        }
        if (!errors.has("dob") && Period.between(LocalDate.parse(string(call.request, "dob"), DateTimeFormatter.BASIC_ISO_DATE),
            LocalDate.now()).getYears() < data.get("minimum_age").getAsInt())
        {
            errors.add("dob", messages(data.get("minimum_age_message").getAsString()));
        }
        if (errors.size() > 0)
        {
            JsonObject answer = failure(null);
            answer.add("field_errors", errors);
            return answer;
        }
        JsonObject application = new JsonObject();
        application.addProperty("type", call.requestType);
        application.add("form", call.request.deepCopy());
        if (call.requestType.equals("apply_quickscreen"))
        {
            JsonObject person = data.getAsJsonObject("pre_approved").getAsJsonObject(string(call.request, "finder_file_number"));
            if (person == null || !string(person, "last_name").equalsIgnoreCase(string(call.request, "last_name"))
                || !string(person, "zip").equals(string(call.request, "zip")))
            {
                return failure("We could not find a pre-approved offer for you.");
            }
            application.add("pre_approved", person);
        }
        applications.put(call.session.id, application);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    /** Sends a new passcode by a method that was offered; where a real server would text or call the phone, it is kept in Store.codesSent. */
    private JsonObject otpRequest(PlugInApi.Call call)
    {
        JsonObject application = call.session == null ? null : applications.get(call.session.id);
        String method = string(call.request, "delivery_method_id");
        JsonArray methods = application == null ? null : application.getAsJsonArray("delivery_methods");
        boolean offered = false;
        for (JsonElement option : methods == null ? new JsonArray() : methods)
        {
            offered |= string(option.getAsJsonObject(), "method_id").equals(method);
        }
        if (!offered || !"primary".equals(string(call.request, "phone_id")))
        {
            return failure("We could not send a passcode. Please start again.");
        }
        String otp = String.format("%06d", random.nextInt(1_000_000));
        application.addProperty("otp", otp);
        String phone = string(application.getAsJsonObject("form"), "phone");
        store.codesSent.put(phone, otp);
        System.out.println("standin: apply passcode " + otp + " sent by " + method + " to " + phone);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    /** A right passcode ends the application with its decision. */
    private JsonObject otpSubmit(PlugInApi.Call call)
    {
        JsonObject application = call.session == null ? null : applications.get(call.session.id);
        if (application == null || !application.has("otp"))
        {
            return failure("Please ask for a passcode first.");
        }
        if (!string(application, "otp").equals(string(call.request, "otp")))
        {
            return failure("That passcode is not right. Check it and try again.");
        }
        applications.remove(call.session.id);
        JsonObject form = application.getAsJsonObject("form");
        JsonObject rule = new JsonObject();
        long creditLine;
        if (application.has("pre_approved"))
        {
            creditLine = application.getAsJsonObject("pre_approved").get("credit_line").getAsLong();
        }
        else
        {
            long income = Long.parseLong(string(form, "annual_net_income").replace(",", ""));
            for (JsonElement each : data.getAsJsonArray("income_rules"))
            {
                rule = each.getAsJsonObject();
                if (!rule.has("below") || income < rule.get("below").getAsLong())
                {
                    break;
                }
            }
            String decision = string(rule, "decision");
            if (!decision.equals("approved"))
            {
                JsonObject answer = failure(null);
                answer.addProperty("error_status", "apply_status_" + decision);
                if (decision.equals("pending"))
                {
                    answer.addProperty("reference_number", String.valueOf(referenceNumbers.getAndIncrement()));
                }
                return answer;
            }
            // a share of the income, rounded down to 100s, within the rule's bounds
            creditLine = Math.min(rule.get("max_credit_line").getAsLong(), Math.max(rule.get("min_credit_line").getAsLong(),
                income * rule.get("credit_line_percent").getAsLong() / 10000 * 100));
        }
        JsonObject answer = data.getAsJsonObject("product").deepCopy();
        answer.addProperty("success", true);
        answer.addProperty("reference_number", String.valueOf(referenceNumbers.getAndIncrement()));
        answer.addProperty("first_name", string(form, "first_name"));
        answer.addProperty("last_name", string(form, "last_name"));
        answer.addProperty("credit_line", String.valueOf(creditLine));
        if (rule.has("risk_based_pricing"))
        {
            rule.getAsJsonObject("risk_based_pricing").entrySet().forEach(e -> answer.add(e.getKey(), e.getValue()));
        }
        if (rule.has("temp_pass"))
        {
            // a pass to shop with today: a temporary line within the permanent one
            JsonObject terms = rule.getAsJsonObject("temp_pass");
            answer.addProperty("permanent_credit_line", String.valueOf(creditLine));
            answer.addProperty("credit_line", String.valueOf(Math.min(creditLine, terms.get("temporary_credit_line").getAsLong())));
            JsonObject pass = new JsonObject();
            pass.addProperty("account_number", digits(16));
            pass.addProperty("security_code", digits(3));
            pass.addProperty("temp_pass_expire_date", LocalDate.now().plusDays(terms.get("valid_days").getAsLong()).format(DATE));
            answer.add("temp_pass", pass);
        }
        if (rule.has("first_purchase_discount"))
        {
            JsonObject discount = rule.getAsJsonObject("first_purchase_discount").deepCopy();
            discount.addProperty("mc_number", digits(12));
            discount.addProperty("serial_number", digits(8));
            discount.addProperty("expiration_date", LocalDate.now().plusDays(discount.remove("valid_days").getAsLong()).format(DATE));
            answer.add("first_purchase_discount", discount);
        }
        return answer;
    }

    private String digits(int count)
    {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++)
        {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
    }

    /** Options of an OTP answer: pairs of method id and label. */
    private static JsonArray options(String... idsAndLabels)
    {
        JsonArray options = new JsonArray();
        for (int i = 0; i < idsAndLabels.length; i += 2)
        {
            JsonObject option = new JsonObject();
            option.addProperty("method_id", idsAndLabels[i]);
            option.addProperty("label", idsAndLabels[i + 1]);
            options.add(option);
        }
        return options;
    }

    private static JsonArray messages(String message)
    {
        JsonArray messages = new JsonArray();
        messages.add(message);
        return messages;
    }

    private static JsonObject failure(String message)
    {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        if (message != null)
        {
            answer.addProperty("errors", message);
        }
        return answer;
    }

    private static String string(JsonObject object, String key)
    {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
