#!/usr/bin/env python3
"""Reads the javac log of tools/errors.sh and counts the errors by the package of the type whose
symbol is missing (the stand-in's packages, or the mod's own). Usage: tools/owners.py LOG [PREFIX]"""
import collections, glob, os, re, sys

root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
where = {}
for base in ('stubs/src/main/java/', 'src/main/java/'):
    for f in glob.glob(os.path.join(root, base, '**/*.java'), recursive=True):
        rel = os.path.relpath(f, os.path.join(root, base))[:-5].replace(os.sep, '.')
        where.setdefault(rel.rsplit('.', 1)[-1], rel.rsplit('.', 1)[0])
log = open(sys.argv[1], encoding='utf-8', errors='replace').read().split('\n')
counts = collections.Counter()
for i, line in enumerate(log):
    if ': error:' not in line:
        continue
    pkg = '(other)'
    for nxt in log[i + 1:i + 6]:
        m = re.search(r'location: (?:package (\S+)|.*?(?:class|interface|enum|record|of type) ([\w.]+))', nxt)
        if m:
            if m.group(1):
                pkg = m.group(1)
            else:
                name = m.group(2)
                if '.' in name and name[0].islower():
                    pkg = '.'.join(p for p in name.split('.') if p[:1].islower())
                else:
                    pkg = where.get(name.split('.')[0], '(other)')
            break
    counts[pkg] += 1
prefix = sys.argv[2] if len(sys.argv) > 2 else ''
for pkg, n in sorted(counts.items(), key=lambda kv: -kv[1]):
    if pkg.startswith(prefix):
        print(f'{n:7d} {pkg}')
