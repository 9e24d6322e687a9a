package ru.raltavel.anode;

public final class R {
}
