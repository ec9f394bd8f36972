// Stand-in for the plug-in API server's payments: payment_history (the account's payments, those
// scheduled first), get_bank_accounts and add_bank_account (the user's bank accounts, a routing number
// known from data/payments.json), user_payment (step 0: the amounts to choose, or why no payment can
// be made; step 1: the payment), edit_payment (step 0: a scheduled payment with the amounts; step 1:
// its change) and delete_payment. A payment dated today is made at once and lowers what the account
// owes (its account_amounts in the user's record, which the account requests answer from); a later
// one is scheduled, can be changed or deleted, and is made when its day comes.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PaymentApi
{
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final String SCHEDULED = "Scheduled";

    private final Store store;
    /** Routing number -> the name of its bank. */
    private final JsonObject banks;
    private final SecureRandom random = new SecureRandom();
    /** By user id: the user's bank accounts, the last added first. */
    private final Map<Long, List<JsonObject>> bankAccounts = new ConcurrentHashMap<>();
    /** By account id: its payments, the latest date first. */
    private final Map<String, List<JsonObject>> payments = new ConcurrentHashMap<>();

    private PaymentApi(Store store, Path dataFile) throws IOException
    {
        this.store = store;
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        banks = data.getAsJsonObject("banks");
        for (Map.Entry<String, JsonElement> user : data.getAsJsonObject("bank_accounts").entrySet())
        {
            bankAccounts.put(store.user(user.getKey()).get("user_id").getAsLong(), list(user.getValue().getAsJsonArray()));
        }
        for (Map.Entry<String, JsonElement> account : data.getAsJsonObject("payments").entrySet())
        {
            payments.put(account.getKey(), list(account.getValue().getAsJsonArray()));
        }
    }

    /** Registers the payment request types on the API, with the banks and first records of the data file. */
    public static void register(PlugInApi api, Store store, Path dataFile) throws IOException
    {
        PaymentApi pay = new PaymentApi(store, dataFile);
        api.register("payment_history", call -> pay.answer(call, pay::history));
        api.register("get_bank_accounts", call -> pay.answer(call, pay::bankAccounts));
        api.register("add_bank_account", call -> pay.answer(call, pay::addBankAccount));
        api.register("user_payment", call -> pay.answer(call, pay::pay));
        api.register("edit_payment", call -> pay.answer(call, pay::edit));
        api.register("delete_payment", call -> pay.answer(call, pay::delete));
    }

    /** A call of a logged-in user about one of the user's accounts. */
    private interface Handler
    {
        JsonObject answer(PlugInApi.Call call, long userId, JsonObject account);
    }

    /** Hands the call on with its user and account, one call of a user at a time, after the payments due are made. */
    private JsonObject answer(PlugInApi.Call call, Handler handler)
    {
        JsonObject user = store.user(call.session);
        if (user == null)
        {
            return LoginApi.error("session_timeout", "Your session has ended. Please sign in again.");
        }
        for (JsonElement account : user.getAsJsonArray("accounts"))
        {
            if (account.getAsJsonObject().get("accountID").getAsString().equals(PlugInApi.string(call.request, "accountID")))
            {
                synchronized (user)
                {
                    makeDuePayments(account.getAsJsonObject());
                    return handler.answer(call, call.session.userId, account.getAsJsonObject());
                }
            }
        }
        return LoginApi.error("invalid_account", "This account can not be found.");
    }

    private JsonObject history(PlugInApi.Call call, long userId, JsonObject account)
    {
        JsonArray list = new JsonArray();
        for (JsonObject payment : payments(account))
        {
            JsonObject shown = payment.deepCopy();
            shown.addProperty("is_payment_modifiable", SCHEDULED.equals(PlugInApi.string(payment, "status")));
            list.add(shown);
        }
        JsonObject answer = success();
        answer.add("payment_hist", list);
        return answer;
    }

    private JsonObject bankAccounts(PlugInApi.Call call, long userId, JsonObject account)
    {
        JsonArray list = new JsonArray();
        for (JsonObject bank : bankAccounts(userId))
        {
            JsonObject shown = bank.deepCopy();
            String number = shown.get("account_number").getAsString();
            shown.addProperty("account_number", "*".repeat(number.length() - 4) + number.substring(number.length() - 4));
            shown.remove("routing_number");
            list.add(shown);
        }
        JsonObject answer = success();
        answer.add("bank_accounts", list);
        return answer;
    }

    /** A bank of a known routing number is added, unless the user has that account already. */
    private JsonObject addBankAccount(PlugInApi.Call call, long userId, JsonObject account)
    {
        String routing = PlugInApi.string(call.request, "routing_number");
        String number = PlugInApi.string(call.request, "account_number");
        String type = PlugInApi.string(call.request, "account_type");
        if (routing == null || !banks.has(routing))
        {
            return LoginApi.error("add_bank_input", "We can not find a bank with the routing number " + routing + ". Please check it.");
        }
        if (number == null || !number.matches("\\d{4,17}") || !"C".equals(type) && !"S".equals(type))
        {
            return LoginApi.error("add_bank_input", "Please enter the account number of a checking or savings account.");
        }
        List<JsonObject> banksOfUser = bankAccounts(userId);
        for (JsonObject bank : banksOfUser)
        {
            if (bank.get("routing_number").getAsString().equals(routing) && bank.get("account_number").getAsString().equals(number))
            {
                return LoginApi.error("add_bank_list", "This bank account is on your list already.");
            }
        }
        String nickname = PlugInApi.string(call.request, "account_nickname");
        JsonObject bank = new JsonObject();
        bank.addProperty("bank_id", "BA-" + userId + "-" + (banksOfUser.size() + 1));
        bank.addProperty("account_nickname", nickname == null || nickname.isEmpty() ? ("C".equals(type) ? "Checking" : "Savings") : nickname);
        bank.addProperty("account_number", number);
        bank.addProperty("routing_number", routing);
        bank.addProperty("bank", banks.get(routing).getAsString());
        banksOfUser.add(0, bank);
        return success();
    }

    /** Step 0: the amounts to choose from, or why no payment can be made now; step 1: the payment. */
    private JsonObject pay(PlugInApi.Call call, long userId, JsonObject account)
    {
        JsonObject refusal = refusal(account, userId, null);
        if (refusal != null)
        {
            return refusal;
        }
        if (!"1".equals(PlugInApi.string(call.request, "step")))
        {
            return options(account);
        }
        JsonObject payment = new JsonObject();
        String confirmation;
        do
        {
            confirmation = String.format("%010d", random.nextInt(Integer.MAX_VALUE));
        }
        while (find(account, confirmation) != null);
        payment.addProperty("confirmation_number", confirmation);
        return schedule(call, userId, account, payment);
    }

    /** Step 0: a scheduled payment with the amounts to choose from; step 1: its change. */
    private JsonObject edit(PlugInApi.Call call, long userId, JsonObject account)
    {
        JsonObject payment = scheduled(call, account);
        if (payment == null)
        {
            return failure("This payment can no longer be changed.");
        }
        JsonObject refusal = refusal(account, userId, payment);
        if (refusal != null)
        {
            return refusal;
        }
        if (!"1".equals(PlugInApi.string(call.request, "step")))
        {
            JsonObject answer = options(account);
            answer.add("bank_accountID", payment.get("bank_id"));
            return answer;
        }
        return schedule(call, userId, account, payment);
    }

    private JsonObject delete(PlugInApi.Call call, long userId, JsonObject account)
    {
        JsonObject payment = scheduled(call, account);
        if (payment == null)
        {
            return failure("This payment can no longer be deleted.");
        }
        payments(account).remove(payment);
        return success();
    }

    /** Why the account can take no payment (other than the one being changed) now, or null. */
    private JsonObject refusal(JsonObject account, long userId, JsonObject changed)
    {
        if (account.has("online_payments") && !account.get("online_payments").getAsBoolean())
        {
            return LoginApi.error("payments_unavailable", "Payments for this account can not be made online. Please call us to make one.");
        }
        BigDecimal balance = money(amounts(account).get("current_balance").getAsString());
        if (balance.signum() < 0)
        {
            return LoginApi.error("credit_balance", "Your account has a credit balance of " + format(balance.negate()) + ". There is nothing to pay.");
        }
        if (balance.signum() == 0)
        {
            return LoginApi.error("zero_balance", "Your balance is " + format(balance) + ". There is nothing to pay.");
        }
        for (JsonObject payment : payments(account))
        {
            if (payment != changed && SCHEDULED.equals(PlugInApi.string(payment, "status")))
            {
                return LoginApi.error("payment_already_scheduled", "A payment of " + payment.get("amount").getAsString() + " is scheduled for "
                    + payment.get("payment_date").getAsString() + ". You can change or delete it under Payment History.");
            }
        }
        if (bankAccounts(userId).isEmpty())
        {
            return LoginApi.error("no_bank", "Please add a bank account to pay from.");
        }
        return null;
    }

    /** The amounts owed to choose from, and one for the user to type. */
    private static JsonObject options(JsonObject account)
    {
        JsonObject amounts = amounts(account);
        JsonArray options = new JsonArray();
        String[][] kinds = {{"total_min_due", "Minimum Payment Due"}, {"current_balance", "Current Balance"}, {"statement_balance", "Statement Balance"}};
        for (String[] kind : kinds)
        {
            BigDecimal amount = money(amounts.get(kind[0]).getAsString());
            if (amount.signum() > 0)
            {
                options.add(option(kind[0], kind[1], format(amount).substring(1)));
            }
        }
        options.add(option("other", "Other Amount", ""));
        JsonObject answer = success();
        answer.add("payment_options", options);
        return answer;
    }

    /** Sets the payment to the amount, date and bank chosen, when they can be paid; one dated today is made at once. */
    private JsonObject schedule(PlugInApi.Call call, long userId, JsonObject account, JsonObject payment)
    {
        BigDecimal amount;
        LocalDate date;
        try
        {
            amount = money(PlugInApi.string(call.request, "amount"));
            date = LocalDate.parse(PlugInApi.string(call.request, "payment_date"), DATE);
        }
        catch (RuntimeException e)
        {
            return failure("Please choose the amount and the date of the payment.");
        }
        BigDecimal balance = money(amounts(account).get("current_balance").getAsString());
        if (amount.signum() <= 0)
        {
            return failure("Please enter an amount of more than $0.00.");
        }
        if (amount.compareTo(balance) > 0)
        {
            return failure("The amount can not be more than your current balance of " + format(balance) + ".");
        }
        if (date.isBefore(LocalDate.now()))
        {
            return failure("Please choose today or a later date.");
        }
        JsonObject bank = null;
        for (JsonObject each : bankAccounts(userId))
        {
            if (each.get("bank_id").getAsString().equals(PlugInApi.string(call.request, "bank_accountID")))
            {
                bank = each;
            }
        }
        if (bank == null)
        {
            return failure("Please choose a bank account to pay from.");
        }
        String number = bank.get("account_number").getAsString();
        payment.addProperty("amount", format(amount));
        payment.addProperty("payment_date", date.format(DATE));
        payment.addProperty("pay_source", bank.get("account_nickname").getAsString() + " (*" + number.substring(number.length() - 4) + ")");
        payment.addProperty("bank_id", bank.get("bank_id").getAsString());
        payment.addProperty("status", SCHEDULED);
        payment.addProperty("payment_id", "P" + payment.get("confirmation_number").getAsString());
        List<JsonObject> list = payments(account);
        list.remove(payment);
        list.add(payment);
        list.sort(Comparator.comparing((JsonObject p) -> LocalDate.parse(p.get("payment_date").getAsString(), DATE)).reversed());
        makeDuePayments(account);
        JsonObject answer = success();
        answer.add("confirmation_number", payment.get("confirmation_number"));
        answer.addProperty("user_message", "A confirmation was sent to the email address of your profile.");
        answer.addProperty("scheduled_message", "Your payment of " + format(amount) + " from " + payment.get("pay_source").getAsString()
            + (date.isAfter(LocalDate.now()) ? " is scheduled for " : " was made on ") + date.format(DATE) + ".");
        return answer;
    }

    /** Makes each scheduled payment whose day has come: what the account owes is lowered by its amount. */
    private void makeDuePayments(JsonObject account)
    {
        for (JsonObject payment : payments(account))
        {
            if (SCHEDULED.equals(PlugInApi.string(payment, "status"))
                && !LocalDate.parse(payment.get("payment_date").getAsString(), DATE).isAfter(LocalDate.now()))
            {
                payment.addProperty("status", "Pending");
                BigDecimal paid = money(payment.get("amount").getAsString());
                JsonObject amounts = amounts(account);
                lower(amounts, "current_balance", paid, false);
                lower(amounts, "statement_balance", paid, true);
                lower(amounts, "total_min_due", paid, true);
                lower(amounts, "available_credit", paid.negate(), false);
            }
        }
    }

    private static void lower(JsonObject amounts, String key, BigDecimal paid, boolean notBelowZero)
    {
        BigDecimal left = money(amounts.get(key).getAsString()).subtract(paid);
        amounts.addProperty(key, format(notBelowZero && left.signum() < 0 ? BigDecimal.ZERO : left));
    }

    /** The scheduled payment that the call names by its confirmation number and its id or place in the list, or null. */
    private JsonObject scheduled(PlugInApi.Call call, JsonObject account)
    {
        JsonObject payment = find(account, PlugInApi.string(call.request, "confirmation_number"));
        String id = PlugInApi.string(call.request, "payment_id");
        if (payment == null || !SCHEDULED.equals(PlugInApi.string(payment, "status"))
            || !payment.get("payment_id").getAsString().equals(id) && !String.valueOf(payments(account).indexOf(payment)).equals(id))
        {
            return null;
        }
        return payment;
    }

    private JsonObject find(JsonObject account, String confirmation)
    {
        for (JsonObject payment : payments(account))
        {
            if (payment.get("confirmation_number").getAsString().equals(confirmation))
            {
                return payment;
            }
        }
        return null;
    }

    private List<JsonObject> bankAccounts(long userId)
    {
        return bankAccounts.computeIfAbsent(userId, id -> new CopyOnWriteArrayList<>());
    }

    private List<JsonObject> payments(JsonObject account)
    {
        return payments.computeIfAbsent(account.get("accountID").getAsString(), id -> new CopyOnWriteArrayList<>());
    }

    private static JsonObject amounts(JsonObject account)
    {
        return account.getAsJsonObject("account_amounts");
    }

    private static List<JsonObject> list(JsonArray array)
    {
        List<JsonObject> list = new CopyOnWriteArrayList<>();
        array.forEach(element -> list.add(element.getAsJsonObject().deepCopy()));
        return list;
    }

    /** "$1,234.50" or "-$20.00" as a number. */
    private static BigDecimal money(String text)
    {
        return new BigDecimal(text.replace("$", "").replace(",", ""));
    }

    private static String format(BigDecimal amount)
    {
        String text = new DecimalFormat("$#,##0.00").format(amount.abs());
        return amount.signum() < 0 ? "-" + text : text;
    }

    private static JsonObject option(String id, String description, String amount)
    {
        JsonObject option = new JsonObject();
        option.addProperty("id", id);
        option.addProperty("description", description);
        option.addProperty("amount", amount);
        return option;
    }

    private static JsonObject success()
    {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    private static JsonObject failure(String message)
    {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("errors", message);
        return answer;
    }
}
