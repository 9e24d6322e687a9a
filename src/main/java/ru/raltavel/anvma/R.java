package ru.raltavel.anvma;

public final class R {
}
