package se.melterel.reach.incomingmessage.payload;

import java.util.List;

/**
 * Data of SEND_SMS: the text, sent to each of the numbers.
 */
public class SendSms {

    private List<String> numbers;
    private String text;

    public List<String> getNumbers() {
        return numbers;
    }

    public void setNumbers(List<String> numbers) {
        this.numbers = numbers;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
